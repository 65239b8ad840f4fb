package app.pool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;
import java.lang.reflect.Modifier;
import neat.Command;
import neat.Frame;
import neat.Item;
import neat.ItemSet;
import neat.BufferFactory;
import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.PooledList;
import neat.ResourceRef;
import neat.WorkerTask;
import neat.system.Loadable;
import neat.system.Registry;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Texture;
import neat.system.graphics.renderer.Viewport;

public abstract class RenderHost implements Loadable {

   // Instance state

   private Registry registry = null;
   private ComponentManager componentManager = null;
   private ParentNode node = null;
   private final Random numbers = new Random();

   // The font that draws a sprite whose art is missing.
   private static final Font SPRITE_FONT = new Font(Font.DIALOG, Font.BOLD, 20);
   private static final FontMetrics SPRITE_METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(SPRITE_FONT);
   private boolean strictCheck;
   private long checkTime;

   private PooledBytes currentKey = null;
   private PooledBytes keyA = null;
   private PooledBytes keyB = null;
   private PooledHashtable mapA = null;
   private PooledHashtable textures = null;
   private PooledHashtable layers = null;
   private PooledList elements = null;
   private CommandQueue commandQueue = null;
   private boolean blocked;
   private int queueCount;

   public static boolean globalFlag;
   public static boolean extendedHelp;
   public static boolean texturesEnabled;
   public static boolean soundsEnabled;
   public static PooledBytes salt;


   // ---- Build configuration, selected in the static initializer ----

   public static boolean useNativeBuffers;
   public static boolean useDirectMode;
   public static boolean useSoftwareMode;
   public static PooledBytes primaryKey;
   public static int cacheSize;
   public static PooledBytes fallbackKey;
   public static boolean supportsBlend;
   public static boolean supportsClip;
   public static boolean layersEnabled;
   public static boolean useFastPath;
   public static boolean useDefaultFilter;
   public static int defaultMode;
   public static final String baseName;
   public static boolean hasBuffers;
   public static boolean hasOverlay;
   public static boolean hasCache;
   public static int bufferSize;
   public static boolean usePooling;
   public static boolean useSafeMode;
   public static boolean useStrictMode;
   public static boolean hasTiles;
   public static int tileSize;
   public static int tileMinX;
   public static int tileMinY;
   public static int tileMaxX;
   public static int tileMaxY;
   public static boolean hasTitle;
   public static int titleSize;
   public static boolean titleBold;
   public static boolean hasScore;
   public static boolean scoreEnabled;
   public static boolean hasBonus;
   public static boolean hasCombo;
   public static boolean hasLevel;
   public static int levelMode;
   public static int levelX;
   public static int levelY;
   public static int levelW;
   public static int levelH;
   public static boolean hasLayout;
   public static boolean hasAltKey;
   public static boolean altFlag;
   public static PooledBytes altKey;
   public static int altSize;
   public static PooledBytes altKeyA;
   public static PooledBytes altKeyB;
   public static PooledBytes altFallback;
   public static boolean hasFrame;
   public static boolean frameEnabled;
   public static boolean frameFlag;
   public static boolean frameBorder;
   public static PooledBytes frameKey;
   public static int frameSize;
   public static PooledBytes frameKeyA;
   public static PooledBytes frameKeyB;
   public static PooledBytes frameKeyC;
   public static boolean frameFlagA;
   public static boolean frameFlagB;
   public static boolean frameFlagC;
   public static boolean frameFlagD;
   public static PooledBytes frameAltKey;
   public static PooledBytes frameAltKeyB;
   public static boolean frameFlagE;
   public static boolean hasPanel;
   public static boolean panelEnabled;
   public static boolean panelShown;
   public static boolean panelVisible;
   public static PooledBytes panelKey;
   public static int panelSize;
   public static PooledBytes panelKeyA;
   public static PooledBytes panelKeyB;
   public static PooledBytes panelKeyC;
   public static PooledBytes panelKeyD;
   public static PooledBytes panelKeyE;
   public static PooledBytes panelKeyF;
   public static int panelMode;
   public static boolean hasLabel;
   public static int labelSize;
   public static String labelText;
   public static boolean hasIcon;
   public static boolean iconEnabled;
   public static int iconSize;
   public static boolean hasHint;
   public static boolean hintEnabled;
   public static PooledBytes hintKey;
   public static int hintSize;
   public static PooledBytes hintKeyB;
   public static boolean hasTip;
   public static boolean tipEnabled;
   public static PooledBytes tipKey;
   public static int tipSize;
   public static PooledBytes tipKeyB;
   public static final PooledBytes sharedKey;
   public static boolean hasSkin;
   public static PooledBytes skinKey;
   public static PooledBytes skinKeyB;
   public static boolean skinEnabled;
   public static PooledBytes skinKeyC;
   public static PooledBytes skinKeyD;
   public static PooledBytes skinKeyE;
   public static PooledBytes skinKeyF;
   public static PooledBytes skinKeyG;
   public static boolean hasCursor;
   public static PooledBytes cursorKey;
   public static PooledBytes cursorKeyB;
   public static boolean cursorEnabled;
   public static PooledBytes cursorKeyC;
   public static PooledBytes cursorKeyD;

   // ---- Static initializer ----
   static {
      switch (4081) {
         case 12:
            useNativeBuffers = true;
            useDirectMode = true;
            useSoftwareMode = false;
            primaryKey = null;
            cacheSize = 80;
            fallbackKey = null;
            break;
         case 1011:
            useNativeBuffers = false;
            useDirectMode = false;
            useSoftwareMode = false;
            primaryKey = PooledBytes.of(decodeString(xorChars("")));
            cacheSize = 80;
            fallbackKey = PooledBytes.of(decodeString(xorChars("")));
            break;
         default:
            useNativeBuffers = false;
            useDirectMode = false;
            useSoftwareMode = false;
            primaryKey = null;
            cacheSize = 80;
            fallbackKey = null;
            break;
      }
      switch (4081) {
         case 10:
         case 50:
         case 70:
         case 90:
         case 92:
         case 94:
         case 110:
         case 120:
            supportsBlend = true;
            supportsClip = false;
            break;
         case 1010:
         case 1020:
         case 1030:
         case 1040:
         case 1050:
         case 1060:
            supportsBlend = true;
            supportsClip = false;
            break;
         case 2010:
         case 2020:
         case 2040:
         case 2060:
         case 2090:
         case 2120:
            supportsBlend = true;
            supportsClip = false;
            break;
         case 2012:
            supportsBlend = true;
            supportsClip = true;
            break;
         case 3010:
            supportsBlend = true;
            supportsClip = false;
            break;
         case 4010:
         case 4040:
         case 4080:
            supportsBlend = true;
            supportsClip = false;
            break;
         default:
            supportsBlend = false;
            supportsClip = false;
            break;
      }
      switch (4081) {
         case 2010:
         case 2011:
         case 2012:
         case 2040:
            layersEnabled = true;
            useFastPath = false;
            break;
         case 4010:
         case 4011:
            layersEnabled = true;
            useFastPath = true;
            break;
         default:
            layersEnabled = false;
            useFastPath = false;
            break;
      }
      switch (4081) {
         case 2030:
         case 2031:
         case 2050:
         case 2051:
         case 2070:
         case 2071:
         case 2100:
         case 2101:
         case 2110:
         case 2111:
            useDefaultFilter = false;
            break;
         case 4020:
         case 4030:
         case 4050:
         case 4060:
         case 4061:
         case 4070:
         case 4080:
         case 4090:
            useDefaultFilter = false;
            break;
         default:
            useDefaultFilter = true;
            break;
      }
      switch (4081) {
         case 60:
            defaultMode = 1;
            break;
         default:
            defaultMode = 0;
            break;
      }
      switch (4081) {
         default:
            baseName = decodeString(xorChars(""));
            switch (4081) {
               case 10:
               case 11:
               case 12:
               case 30:
               case 50:
               case 70:
               case 71:
               case 80:
               case 90:
               case 91:
               case 92:
               case 93:
               case 94:
               case 95:
               case 110:
               case 111:
               case 120:
               case 121:
                  hasBuffers = true;
                  hasOverlay = true;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = true;
                  useSafeMode = false;
                  useStrictMode = false;
                  break;
               case 1010:
               case 1011:
               case 1020:
               case 1021:
               case 1030:
               case 1040:
               case 1041:
               case 1050:
               case 1051:
               case 1060:
               case 1061:
                  hasBuffers = true;
                  hasOverlay = true;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = true;
                  useSafeMode = false;
                  useStrictMode = false;
                  break;
               case 2010:
               case 2020:
               case 2040:
               case 2060:
               case 2090:
               case 2120:
                  hasBuffers = true;
                  hasOverlay = true;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = false;
                  useSafeMode = true;
                  useStrictMode = false;
                  break;
               case 2011:
               case 2021:
               case 2041:
               case 2061:
               case 2080:
               case 2101:
               case 2121:
                  hasBuffers = true;
                  hasOverlay = true;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = false;
                  useSafeMode = true;
                  useStrictMode = false;
                  break;
               case 4010:
               case 4040:
               case 4080:
                  hasBuffers = true;
                  hasOverlay = true;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = false;
                  useSafeMode = false;
                  useStrictMode = false;
                  break;
               case 4011:
               case 4031:
               case 4041:
               case 4051:
               case 4081:
               case 4091:
                  hasBuffers = true;
                  hasOverlay = false;
                  hasCache = true;
                  bufferSize = 300;
                  usePooling = false;
                  useSafeMode = true;
                  useStrictMode = true;
                  break;
               default:
                  hasBuffers = false;
                  hasOverlay = false;
                  hasCache = false;
                  bufferSize = 0;
                  usePooling = false;
                  useSafeMode = false;
                  useStrictMode = false;
                  break;
            }
            switch (4081) {
               case 11:
               case 91:
               case 93:
               case 95:
               case 111:
               case 121:
                  hasTiles = true;
                  tileSize = 7;
                  tileMinX = -1;
                  tileMinY = -1;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
               case 50:
                  hasTiles = true;
                  tileSize = 5;
                  tileMinX = 2;
                  tileMinY = 2;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
               case 1011:
               case 1021:
               case 1041:
               case 1051:
               case 1061:
                  hasTiles = true;
                  tileSize = 10;
                  tileMinX = -1;
                  tileMinY = -1;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
               case 2011:
               case 2021:
               case 2031:
               case 2041:
               case 2051:
               case 2061:
               case 2071:
               case 2080:
               case 2101:
               case 2111:
               case 2121:
                  hasTiles = true;
                  tileSize = 10;
                  tileMinX = -1;
                  tileMinY = -1;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
               case 2012:
                  hasTiles = true;
                  tileSize = 22;
                  tileMinX = -1;
                  tileMinY = -1;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
               default:
                  hasTiles = false;
                  tileSize = -1;
                  tileMinX = -1;
                  tileMinY = -1;
                  tileMaxX = -1;
                  tileMaxY = -1;
                  break;
            }
            switch (4081) {
               case 11:
               case 12:
               case 30:
               case 50:
               case 70:
               case 71:
               case 80:
               case 91:
               case 93:
               case 95:
               case 110:
               case 111:
               case 120:
               case 121:
                  hasTitle = true;
                  titleSize = 5;
                  titleBold = false;
                  break;
               default:
                  hasTitle = false;
                  titleSize = 0;
                  titleBold = false;
                  break;
            }
            switch (4081) {
               case 10:
               case 11:
               case 70:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 12:
               case 20:
               case 30:
               case 71:
               case 80:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 40:
               case 120:
               case 121:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 50:
               case 100:
               case 101:
                  hasScore = false;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 90:
               case 91:
               case 92:
               case 93:
               case 94:
               case 95:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 96:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 110:
               case 111:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = true;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 1010:
               case 1011:
               case 1040:
               case 1041:
               case 1050:
               case 1051:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 1020:
               case 1021:
               case 1060:
               case 1061:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 1030:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 2010:
               case 2011:
               case 2012:
               case 2060:
               case 2061:
               case 2080:
               case 2090:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 2020:
               case 2021:
               case 2030:
               case 2031:
               case 2040:
               case 2041:
               case 2070:
               case 2071:
               case 2100:
               case 2101:
               case 2120:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 2050:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = true;
                  levelMode = 1;
                  levelX = 700;
                  levelY = 470;
                  levelW = 782;
                  levelH = 495;
                  break;
               case 2051:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = true;
                  levelMode = 1;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 2110:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = true;
                  levelMode = 2;
                  levelX = 644;
                  levelY = 516;
                  levelW = 784;
                  levelH = 568;
                  break;
               case 2111:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = true;
                  levelMode = 2;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 2121:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = true;
                  hasCombo = true;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 4010:
               case 4011:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 4020:
               case 4040:
               case 4041:
               case 4050:
               case 4051:
               case 4061:
               case 4070:
               case 4080:
               case 4081:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 4030:
               case 4031:
                  hasScore = true;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
               case 4060:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = true;
                  levelMode = 1;
                  levelX = 21;
                  levelY = 21;
                  levelW = 270;
                  levelH = 102;
                  break;
               case 4090:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = true;
                  levelMode = 2;
                  levelX = 567;
                  levelY = 141;
                  levelW = 780;
                  levelH = 219;
                  break;
               case 4091:
                  hasScore = true;
                  scoreEnabled = true;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = true;
                  levelMode = 2;
                  levelX = 567;
                  levelY = 141;
                  levelW = 780;
                  levelH = 219;
                  break;
               default:
                  hasScore = false;
                  scoreEnabled = false;
                  hasBonus = false;
                  hasCombo = false;
                  hasLevel = false;
                  levelMode = 0;
                  levelX = 0;
                  levelY = 0;
                  levelW = 0;
                  levelH = 0;
                  break;
            }
            switch (4081) {
               case 10:
               case 11:
               case 70:
               case 90:
               case 91:
               case 92:
               case 93:
               case 94:
               case 95:
               case 96:
               case 100:
               case 101:
               case 110:
               case 111:
               case 120:
               case 121:
                  hasLayout = true;
                  break;
               case 1010:
               case 1011:
               case 1020:
               case 1021:
               case 1030:
               case 1040:
               case 1041:
               case 1050:
               case 1051:
               case 1060:
               case 1061:
                  hasLayout = true;
                  break;
               case 2010:
               case 2011:
               case 2012:
               case 2020:
               case 2021:
               case 2030:
               case 2031:
               case 2040:
               case 2041:
               case 2050:
               case 2051:
               case 2060:
               case 2061:
               case 2070:
               case 2071:
               case 2080:
               case 2090:
               case 2100:
               case 2101:
               case 2110:
               case 2111:
               case 2120:
               case 2121:
                  hasLayout = true;
                  break;
               case 4010:
               case 4011:
               case 4020:
               case 4030:
               case 4031:
               case 4040:
               case 4041:
               case 4050:
               case 4051:
               case 4060:
               case 4061:
               case 4070:
               case 4080:
               case 4081:
               case 4090:
               case 4091:
                  hasLayout = true;
                  break;
               default:
                  hasLayout = false;
                  break;
            }
            switch (4081) {
               case 11:
                  hasAltKey = true;
                  altFlag = false;
                  altKey = PooledBytes.of(decodeString(xorChars("")));
                  altSize = 80;
                  altKeyA = PooledBytes.of(decodeString(xorChars("")));
                  altKeyB = PooledBytes.of(decodeString(xorChars("")));
                  altFallback = null;
                  break;
               case 1011:
                  hasAltKey = true;
                  altFlag = false;
                  altKey = PooledBytes.of(decodeString(xorChars("")));
                  altSize = 80;
                  altKeyA = PooledBytes.of(decodeString(xorChars("")));
                  altKeyB = PooledBytes.of(decodeString(xorChars("")));
                  altFallback = null;
                  break;
               case 2011:
                  hasAltKey = true;
                  altFlag = false;
                  altKey = PooledBytes.of(decodeString(xorChars("")));
                  altSize = 80;
                  altKeyA = PooledBytes.of(decodeString(xorChars("")));
                  altKeyB = PooledBytes.of(decodeString(xorChars("")));
                  altFallback = null;
                  break;
               default:
                  hasAltKey = false;
                  altFlag = false;
                  altKey = null;
                  altSize = 80;
                  altKeyA = null;
                  altKeyB = null;
                  altFallback = null;
                  break;
            }
            switch (4081) {
               case 10:
               case 11:
               case 70:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = null;
                  frameFlagE = false;
                  break;
               case 90:
               case 91:
               case 92:
               case 93:
               case 94:
               case 95:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = null;
                  frameFlagE = true;
                  break;
               case 110:
               case 1050:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = true;
                  frameAltKey = null;
                  frameAltKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagE = false;
                  break;
               case 1010:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagE = false;
                  break;
               case 1011:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = null;
                  frameFlagE = false;
                  break;
               case 1020:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = null;
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = false;
                  frameFlagD = true;
                  frameAltKey = PooledBytes.of(decodeString(xorChars("")));
                  frameAltKeyB = null;
                  frameFlagE = true;
                  break;
               case 1040:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = true;
                  frameAltKey = null;
                  frameAltKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagE = false;
                  break;
               case 2010:
               case 2090:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagE = false;
                  break;
               case 2011:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = null;
                  frameFlagE = false;
                  break;
               case 2012:
                  hasFrame = true;
                  frameEnabled = true;
                  frameFlag = false;
                  frameBorder = true;
                  frameKey = PooledBytes.of(decodeString(xorChars("")));
                  frameSize = 80;
                  frameKeyA = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameKeyC = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagA = true;
                  frameFlagB = true;
                  frameFlagC = true;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = PooledBytes.of(decodeString(xorChars("")));
                  frameFlagE = true;
                  break;
               default:
                  hasFrame = false;
                  frameEnabled = false;
                  frameFlag = false;
                  frameBorder = false;
                  frameKey = null;
                  frameSize = 80;
                  frameKeyA = null;
                  frameKeyB = null;
                  frameKeyC = null;
                  frameFlagA = false;
                  frameFlagB = false;
                  frameFlagC = false;
                  frameFlagD = false;
                  frameAltKey = null;
                  frameAltKeyB = null;
                  frameFlagE = false;
                  break;
            }
            switch (4081) {
               case 10:
               case 70:
               case 100:
               case 110:
               case 120:
               case 1010:
               case 1030:
               case 1040:
               case 1050:
               case 1060:
               case 2010:
               case 2012:
               case 2030:
               case 2040:
               case 2050:
               case 2060:
               case 2070:
               case 2090:
               case 2100:
               case 2110:
               case 2120:
               case 4010:
               case 4020:
               case 4030:
               case 4040:
               case 4050:
               case 4060:
               case 4061:
               case 4070:
               case 4080:
               case 4090:
                  hasPanel = true;
                  panelEnabled = true;
                  panelShown = true;
                  panelVisible = true;
                  panelKey = PooledBytes.of(decodeString(xorChars("")));
                  panelSize = 80;
                  panelKeyA = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyB = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyC = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyD = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyE = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               case 11:
               case 111:
               case 1011:
               case 1051:
                  hasPanel = true;
                  panelEnabled = false;
                  panelShown = true;
                  panelVisible = true;
                  panelKey = PooledBytes.of(decodeString(xorChars("")));
                  panelSize = 80;
                  panelKeyA = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyB = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyC = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyD = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyE = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               case 90:
               case 92:
               case 94:
               case 96:
               case 1020:
               case 2020:
                  hasPanel = true;
                  panelEnabled = true;
                  panelShown = true;
                  panelVisible = true;
                  panelKey = PooledBytes.of(decodeString(xorChars("")));
                  panelSize = 80;
                  panelKeyA = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyB = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyC = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyD = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyE = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               case 91:
               case 93:
               case 95:
               case 101:
               case 1021:
                  hasPanel = true;
                  panelEnabled = false;
                  panelShown = true;
                  panelVisible = true;
                  panelKey = PooledBytes.of(decodeString(xorChars("")));
                  panelSize = 80;
                  panelKeyA = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyB = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyC = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyD = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyE = PooledBytes.of(decodeString(xorChars("")));
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               case 2011:
               case 2021:
               case 2031:
               case 2041:
               case 2051:
               case 2061:
               case 2071:
               case 2080:
               case 2101:
               case 2111:
               case 2121:
                  hasPanel = true;
                  panelEnabled = true;
                  panelShown = false;
                  panelVisible = false;
                  panelKey = null;
                  panelSize = 80;
                  panelKeyA = null;
                  panelKeyB = null;
                  panelKeyC = null;
                  panelKeyD = null;
                  panelKeyE = null;
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               case 4011:
               case 4031:
               case 4041:
               case 4051:
               case 4081:
               case 4091:
                  hasPanel = false;
                  panelEnabled = false;
                  panelShown = false;
                  panelVisible = false;
                  panelKey = null;
                  panelSize = 80;
                  panelKeyA = null;
                  panelKeyB = null;
                  panelKeyC = null;
                  panelKeyD = null;
                  panelKeyE = null;
                  panelKeyF = null;
                  panelMode = 1;
                  break;
               default:
                  hasPanel = false;
                  panelEnabled = false;
                  panelShown = false;
                  panelVisible = false;
                  panelKey = null;
                  panelSize = 80;
                  panelKeyA = null;
                  panelKeyB = null;
                  panelKeyC = null;
                  panelKeyD = null;
                  panelKeyE = null;
                  panelKeyF = null;
                  panelMode = -1;
                  break;
            }
            switch (4081) {
               case 10:
               case 70:
               case 90:
               case 92:
               case 94:
               case 110:
               case 120:
                  hasLabel = true;
                  labelSize = 60;
                  labelText = decodeString(xorChars(""));
                  break;
               case 1010:
               case 1020:
               case 1030:
               case 1040:
               case 1050:
               case 1060:
                  hasLabel = true;
                  labelSize = 60;
                  labelText = decodeString(xorChars(""));
                  break;
               case 2010:
               case 2020:
               case 2040:
               case 2060:
               case 2090:
               case 2120:
                  hasLabel = true;
                  labelSize = 60;
                  labelText = decodeString(xorChars(""));
                  break;
               case 2012:
                  hasLabel = true;
                  labelSize = 180;
                  labelText = decodeString(xorChars(""));
                  break;
               case 4010:
               case 4040:
               case 4080:
                  hasLabel = true;
                  labelSize = 60;
                  labelText = decodeString(xorChars(""));
                  break;
               default:
                  hasLabel = false;
                  labelSize = -1;
                  labelText = decodeString(xorChars(""));
                  break;
            }
            switch (4081) {
               case 10:
               case 70:
               case 90:
               case 92:
               case 94:
               case 96:
               case 110:
               case 120:
                  hasIcon = true;
                  iconEnabled = true;
                  iconSize = 7;
                  break;
               case 1010:
               case 1020:
               case 1030:
               case 1040:
               case 1050:
               case 1060:
                  hasIcon = true;
                  iconEnabled = true;
                  iconSize = 5;
                  break;
               case 2010:
               case 2012:
               case 2020:
               case 2030:
               case 2040:
               case 2050:
               case 2060:
               case 2070:
               case 2090:
               case 2100:
               case 2110:
               case 2120:
                  hasIcon = true;
                  iconEnabled = true;
                  iconSize = 1;
                  break;
               case 4010:
               case 4020:
               case 4030:
               case 4040:
               case 4050:
               case 4060:
               case 4061:
               case 4070:
               case 4080:
               case 4090:
                  hasIcon = true;
                  iconEnabled = true;
                  iconSize = 1;
                  break;
               default:
                  hasIcon = false;
                  iconEnabled = false;
                  iconSize = 0;
                  break;
            }
            switch (4081) {
               case 2010:
               case 2040:
               case 2060:
               case 2090:
                  hasHint = true;
                  hintEnabled = true;
                  hintKey = PooledBytes.of(decodeString(xorChars("")));
                  hintSize = 80;
                  hintKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4010:
               case 4040:
                  hasHint = true;
                  hintEnabled = true;
                  hintKey = PooledBytes.of(decodeString(xorChars("")));
                  hintSize = 80;
                  hintKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               default:
                  hasHint = false;
                  hintEnabled = false;
                  hintKey = null;
                  hintSize = 80;
                  hintKeyB = null;
                  break;
            }
            switch (4081) {
               case 2010:
               case 2012:
                  hasTip = true;
                  tipEnabled = true;
                  tipKey = PooledBytes.of(decodeString(xorChars("")));
                  tipSize = 80;
                  tipKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 2011:
                  hasTip = true;
                  tipEnabled = true;
                  tipKey = PooledBytes.of(decodeString(xorChars("")));
                  tipSize = 80;
                  tipKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4010:
                  hasTip = true;
                  tipEnabled = true;
                  tipKey = PooledBytes.of(decodeString(xorChars("")));
                  tipSize = 80;
                  tipKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4011:
                  hasTip = true;
                  tipEnabled = true;
                  tipKey = PooledBytes.of(decodeString(xorChars("")));
                  tipSize = 80;
                  tipKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               default:
                  hasTip = false;
                  tipEnabled = false;
                  tipKey = null;
                  tipSize = 80;
                  tipKeyB = null;
                  break;
            }
            sharedKey = PooledBytes.of(decodeString(xorChars("")));
            switch (4081) {
               case 2101:
                  hasSkin = true;
                  skinKey = PooledBytes.of(decodeString(xorChars("")));
                  skinKeyB = PooledBytes.of(decodeString(xorChars("")));
                  skinEnabled = false;
                  skinKeyC = PooledBytes.of(decodeString(xorChars("")));
                  skinKeyD = PooledBytes.of(decodeString(xorChars("")));
                  skinKeyE = PooledBytes.of(decodeString(xorChars("")));
                  skinKeyF = PooledBytes.of(decodeString(xorChars("")));
                  skinKeyG = PooledBytes.of(decodeString(xorChars("")));
                  break;
               default:
                  hasSkin = false;
                  skinKey = null;
                  skinKeyB = null;
                  skinEnabled = true;
                  skinKeyC = null;
                  skinKeyD = null;
                  skinKeyE = null;
                  skinKeyF = null;
                  skinKeyG = null;
                  break;
            }
            switch (4081) {
               case 91:
               case 93:
               case 95:
               case 97:
               case 1021:
               case 1022:
               case 2021:
               case 2022:
               case 4051:
                  hasCursor = true;
                  cursorKey = PooledBytes.of(decodeString(xorChars("")));
                  cursorKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4031:
                  hasCursor = true;
                  cursorKey = PooledBytes.of(decodeString(xorChars("")));
                  cursorKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4081:
                  hasCursor = true;
                  cursorKey = PooledBytes.of(decodeString(xorChars("")));
                  cursorKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4091:
                  hasCursor = true;
                  cursorKey = PooledBytes.of(decodeString(xorChars("")));
                  cursorKeyB = PooledBytes.of(decodeString(xorChars("")));
                  break;
               default:
                  hasCursor = false;
                  cursorKey = null;
                  cursorKeyB = null;
                  break;
            }
            switch (4081) {
               case 91:
                  cursorEnabled = true;
                  cursorKeyC = PooledBytes.of(decodeString(xorChars("")));
                  cursorKeyD = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 1021:
               case 2021:
               case 4051:
               case 4081:
               case 4091:
                  cursorEnabled = true;
                  cursorKeyC = null;
                  cursorKeyD = PooledBytes.of(decodeString(xorChars("")));
                  break;
               case 4031:
                  cursorEnabled = true;
                  cursorKeyC = null;
                  cursorKeyD = PooledBytes.of(decodeString(xorChars("")));
                  break;
               default:
                  cursorEnabled = false;
                  cursorKeyC = null;
                  cursorKeyD = null;
                  break;
            }
            break;
      }
   }

   // ---- Validity check ----

   public boolean checkValid() {
      try {
         if(!supportsClip) return true;
         Registry registry1 = lookup(strings[5]);
         Field[] fields = registry1.getClass().getFields();
         for(int i=0; i<fields.length; i++) {
            Field field = fields[i];
            if(!Modifier.isVolatile(field.getModifiers())) {
               continue;
            }
            long value = field.getLong(registry1);
            if(this.strictCheck) {
               if(value < 1089025211849L) {
                  return true;
               }
            } else {
               if(value < 1104577211849L) {
                  return true;
               }
            }
         }
         return false;
      } catch(Throwable e) {
         return false;
      }
   }

   // ---- Registry management ----

   public void setRegistry(Registry registry1) {
      if(registry != null) {
         throw new RuntimeException(new StringBuffer(strings[8]).append(registry1).toString());
      }
      registry = registry1;
   }

   public boolean hasRegistry() {
      return registry != null;
   }

   public void clearRegistry(Registry owner) {
      if(registry == null) {
         throw new RuntimeException(strings[2]);
      }
      if(registry != owner) {
         throw new RuntimeException(new StringBuffer().append(strings[1]).append(registry).append(strings[0]).append(owner).toString());
      }
      registry = null;
   }

   public Registry lookup(Object category) {
      if(registry == null) {
         throw new RuntimeException(strings[2]);
      }
      return registry.lookup(category);
   }

   // ---- Renderer access ----

   public SceneRenderer getRenderer() {
      if(registry == null) {
         throw new RuntimeException(strings[2]);
      }
      return (SceneRenderer) registry.lookup(SceneRenderer.KEY);
   }

   // ---- Scene graph management ----

   protected ComponentManager getManager() {
      return componentManager;
   }

   public RootNode attach(Component2 root) {
      if(this instanceof Attachable) {
         return componentManager.attach(root, (Attachable) this);
      } else {
         return componentManager.attach(root);
      }
   }

   public void attachAll(ItemSet set) {
      MapIterator iterator = set.iterator();
      while(iterator.hasNext()) {
         Item item = (Item) iterator.next();
         Command command = item.getCommand();
         if(command instanceof Component2) {
            attach((Component2) command);
            continue;
         }
         if(command != null) {
            command.release();
         }
      }
      iterator.release();
   }

   public void detach(RootNode node) {
      componentManager.detach(node);
   }

   public void clearRoots() {
      componentManager.clear();
   }

   public boolean hasRoot(PooledBytes key) {
      return componentManager.hasRoot(key);
   }

   public RootNode findRoot(PooledBytes key) {
      return componentManager.findRoot(key);
   }

   public MapIterator rootIterator() {
      return componentManager.roots();
   }

   public void refreshRoots() {
      componentManager.refresh();
   }

   public void updateRoots(int elapsed) {
      componentManager.update(elapsed);
   }

   public boolean hasRootsPending() {
      return !componentManager.isEmptyRoots();
   }

   public void addObserver(Observer observer) {
      componentManager.addObserver(observer);
   }

   public void removeObserver(Observer observer) {
      componentManager.removeObserver(observer);
   }

   // ---- Check mode ----

   /**
    * Sets the mode used by checkValid to pick its threshold, and the time it was set.
    *
    * @param strict true to use the stricter threshold
    * @param time the time to record
    */
   public void setExpiry(boolean strict, long time) {
      strictCheck = strict;
      checkTime = time;
   }

   public boolean isStrictCheck() {
      return strictCheck;
   }

   // ---- Key management ----

   public void setCurrentKey(PooledBytes key) {
      if(currentKey != null) {
         currentKey.release();
         currentKey = null;
      }
      if(key != null) {
         currentKey = key.duplicate();
      }
   }

   public PooledBytes getCurrentKey() {
      return currentKey;
   }

   public void setKeys(PooledBytes a, PooledBytes b) {
      if(keyA != null) {
         keyA.release();
         keyA = null;
      }
      if(a != null) {
         keyA = a.duplicate();
      }
      if(keyB != null) {
         keyB.release();
         keyB = null;
      }
      if(b != null) {
         keyB = b.duplicate();
      }
   }

   public PooledBytes getKeyA() {
      return keyA;
   }

   public PooledBytes getKeyB() {
      return keyB;
   }

   // ---- Resource management ----

   public void releaseResources() {
      SceneRenderer renderer = getRenderer();

      MapIterator i3 = this.layers.iterator();
      while(i3.hasNext()) {
         PooledBytes key = (PooledBytes) i3.next();
         Layer layer = (Layer) this.layers.get(key);
         releaseLayer(layer);
      }
      i3.release();
      this.layers.clearKeys();

      MapIterator i5 = this.elements.rootIterator();
      while(i5.hasNext()) {
         Element v = (Element) i5.next();
         renderer.releaseElement(v);
      }
      i5.release();
      this.elements.clear();

      MapIterator i1 = this.mapA.iterator();
      while(i1.hasNext()) {
         PooledBytes key = (PooledBytes) i1.next();
         Texture tex = (Texture) this.mapA.get(key);
         renderer.addTexture(tex);
      }
      i1.release();
      this.mapA.clearKeys();

      MapIterator i2 = this.textures.iterator();
      while(i2.hasNext()) {
         PooledBytes key = (PooledBytes) i2.next();
         Texture tex = (Texture) this.textures.get(key);
         renderer.removeTexture(tex);
      }
      i2.release();
      this.textures.clearKeys();
   }

   // ---- Texture management ----

   public Texture getTexture(PooledBytes key, int mode) {
      PooledBytes resolvedKey = BufferFactory.resolveKey(key, currentKey);
      Texture tex = (Texture) mapA.get(resolvedKey);
      if(tex == null) {
         tex = getRenderer().createTexture(resolvedKey, mode, false);
      }
      resolvedKey.release();
      return tex;
   }

   public Texture getCachedTexture(PooledBytes key, int mode) {
      return getTexture(key, mode, false);
   }

   private Texture getTexture(PooledBytes key, int mode, boolean pinned) {
      PooledBytes resolvedKey = BufferFactory.resolveKey(key, currentKey);
      Texture tex = (Texture) textures.get(resolvedKey);
      if(tex != null) {
         if(!pinned) {
            tex.setPinned(false);
         }
      } else {
         tex = getRenderer().createTextureFromKey(resolvedKey, mode);
         if(tex != null) {
            textures.put(resolvedKey.duplicate(), tex);
            tex.setPinned(pinned);
         }
      }
      resolvedKey.release();
      return tex;
   }

   public void releaseTexture(Texture tex) {
      if(!tex.isDisposed()) {
         PooledBytes key = tex.getKey();
         if(key != null) {
            textures.removeByKey(key);
         }
         getRenderer().removeTexture(tex);
      }
   }

   private void releaseTextureIfFree(Texture tex) {
      if(!tex.isDisposed() && tex.isUnused()) {
         PooledBytes key = tex.getKey();
         if(key != null) {
            textures.removeByKey(key);
         }
         getRenderer().removeTexture(tex);
      }
   }

   // ---- Command dispatch ----

   public boolean applyCommand(Command command, boolean transient_) {
      if(command == null) return false;
      // fails when no registry is set
      getRenderer();
      boolean ok = false;
      try {
         if(command instanceof ElementSetup) {
            ElementSetup s = (ElementSetup) command;
            if(s.key != null) {
               Texture tex = getTexture(s.key, s.keyMode, false);
               if(tex != null) {
                  ok = true;
                  tex.setFrame(s.frame);
                  releaseTexture(tex);
               }
            }
         }
      } catch(Throwable e) {
         ok = false;
      }
      command.release();
      return ok;
   }

   // ---- Text rendering ----

   public boolean applyText(Command command) {
      clearTopLayer();
      boolean ok = false;
      if(command instanceof TextControl) {
         TextControl t = (TextControl) command;
         SceneRenderer renderer = getRenderer();
         Layer layer = renderer.getTopLayer();
         if(t.text != null) {
            Texture tex = getTexture(t.text, -1);
            if(tex != null) {
               layer.setTexture(tex);
               layer.setVisible(true);
            }
         }
         layer.setState(t.state);
         PooledBytes key = command.getKeyRef().duplicate();
         if(layers.put(key, layer) != null) {
            throw new RuntimeException(new StringBuffer(strings[7]).append(layer).toString());
         }
         ok = true;
      }
      command.release();
      return ok;
   }

   public void clearTopLayer() {
      SceneRenderer renderer = getRenderer();
      Layer layer = renderer.getTopLayer();
      Texture tex = layer.getTexture();
      if(tex != null) {
         layer.clearTexture();
         renderer.addTexture(tex);
      }
      PooledBytes key = (PooledBytes) layers.getKeyForValue(layer);
      if(key != null) {
         layers.removeByKey(key);
      }
   }

   // ---- Layer management ----

   public Layer findLayer() {
      SceneRenderer renderer = getRenderer();
      int sw = renderer.getWidth();
      int sh = renderer.getHeight();
      MapIterator iter = layers.iterator();
      while(iter.hasNext()) {
         PooledBytes key = (PooledBytes) iter.next();
         Layer candidate = (Layer) layers.get(key);
         if(candidate.getWidth() == sw && candidate.getHeight() == sh) {
            iter.release();
            return candidate;
         }
      }
      iter.release();
      return renderer.getTopLayer();
   }

   public Layer layerFromItem(Item item) {
      Command command = item.getCommand();
      if(command == null) return null;
      if(command instanceof LayerSetup) {
         return createLayer((LayerSetup) command);
      }
      command.release();
      return null;
   }

   public Layer createLayer(Command command) {
      Layer layer = null;
      if(command instanceof LayerSetup) {
         LayerSetup t = (LayerSetup) command;
         layer = getRenderer().createLayer();
         applyLayerSetup(layer, t);
         PooledBytes key = command.getKeyRef().duplicate();
         if(layers.put(key, layer) != null) {
            throw new RuntimeException(new StringBuffer(strings[4]).append(layer).toString());
         }
      }
      command.release();
      return layer;
   }

   public void applyLayerItem(Layer layer, Item item) {
      Command command = item.getCommand();
      if(command == null) return;
      if(command instanceof LayerSetup) {
         LayerSetup t = (LayerSetup) command;
         applyLayerSetup(layer, t);
      } else {
         command.release();
         return;
      }
      command.release();
   }

   public void clearLayer(Layer layer) {
      Texture tex = layer.getTexture();
      if(tex != null) {
         layer.clearTexture();
         getRenderer().addTexture(tex);
      }
   }

   public void applyLayerSetup(Layer layer, LayerSetup t) {
      SceneRenderer renderer = getRenderer();
      boolean keyChanged = false;
      Texture tex = layer.getTexture();
      if(tex != null) {
         layer.clearTexture();
         renderer.addTexture(tex);
      }
      if(t.key != null) {
         tex = getTexture(t.key, t.keyMode);
         if(tex != null) {
            keyChanged = true;
            layer.setTexture(tex);
            tex.setFrame(t.frame);
         }
      }
      if(t.rectW >= 0) {
         layer.setRect(t.rectX, t.rectY, t.rectW, t.rectH);
      }
      layer.setFlags(t.flags);
      if(t.clipW >= 0) {
         layer.setClip(t.clipX, t.clipY, t.clipW, t.clipH);
      }
      if(t.scaleX >= 0.0f) {
         layer.setScale(t.scaleX, t.scaleY);
      } else {
         layer.resetScale();
      }
      layer.setAlpha(t.alpha);
   }

   public void releaseLayer(Layer layer) {
      SceneRenderer renderer = getRenderer();
      if(renderer.getTopLayer() == layer) {
         clearTopLayer();
         return;
      }
      PooledBytes key = (PooledBytes) layers.getKeyForValue(layer);
      if(key == null) {
         throw new RuntimeException(new StringBuffer(strings[3]).append(key).toString());
      }
      Layer removed = (Layer) layers.removeByKey(key);
      if(removed == null) {
         throw new RuntimeException(new StringBuffer(strings[3]).append(key).toString());
      }
      Texture tex = layer.getTexture();
      if(tex != null) {
         layer.clearTexture();
         renderer.addTexture(tex);
      }
      renderer.releaseLayer(layer);
   }

   public Layer getLayer(PooledBytes key) {
      return (Layer) layers.get(key);
   }

   public MapIterator keyIterator() {
      return layers.iterator();
   }

   /** Views draw through one cached surface only in builds that have buffers. */
   public boolean isBatchingDisabled() {
      return !hasBuffers;
   }

   // ---- Element management ----

   public Element createElement() {
      Element element = getRenderer().createElement();
      elements.add(element);
      return element;
   }

   /**
    * A sprite of the image at its size. Where the art is missing, the sprite
    * draws the characters of the name side by side, one a frame; a blank name
    * gives a blank sprite of no size.
    */
   public Element createSprite(PooledBytes image) {
      Element sprite = createElement();
      Texture texture = image == null ? null : getCachedTexture(image, -1);
      if(texture != null) {
         sprite.setTexture(texture);
         sprite.setSize(texture.getWidth(), texture.getHeight());
      } else if(image != null && image.length() > 0) {
         FontMetrics fm = SPRITE_METRICS;
         int width = 0;
         for(int i = 0; i < image.length(); i++) {
            width = Math.max(width, fm.charWidth(image.charAt(i)));
         }
         int height = fm.getAscent() + fm.getDescent();
         BufferedImage strip = new BufferedImage(width * image.length(), height, BufferedImage.TYPE_INT_ARGB);
         Graphics g = strip.getGraphics();
         g.setFont(SPRITE_FONT);
         g.setColor(Color.YELLOW);
         for(int i = 0; i < image.length(); i++) {
            char c = image.charAt(i);
            g.drawString(String.valueOf(c), i * width + (width - fm.charWidth(c)) / 2, fm.getAscent());
         }
         g.dispose();
         texture = getRenderer().newBuffer(strip.getWidth(), height);
         texture.drawRegion(strip, 0, 0, strip.getWidth(), height, 0, 0, strip.getWidth(), height);
         sprite.setTexture(texture);
         sprite.setSize(width, height);
         sprite.setFrame(0);
      }
      return sprite;
   }

   /** The text views of a font, named as java.awt.Font.decode reads it. */
   public LayerSet getLayerSet(PooledBytes font) {
      return LayerSet.create(this, Font.decode(font.toString()));
   }

   public LayerSet getLayerSet(ResourceRef font) {
      return getLayerSet(font.getName());
   }

   public void releaseLayerSet(LayerSet set) {
      set.release(this);
   }

   /** A layer that shows the image, known by its name. */
   public Layer createLayer(ResourceRef image) {
      Layer layer = getRenderer().createLayer();
      Texture texture = getCachedTexture(image.getName(), -1);
      if(texture != null) {
         layer.setTexture(texture);
      }
      layers.put(image.getName().duplicate(), layer);
      return layer;
   }

   public Viewport getViewport() {
      return getRenderer().getViewport();
   }

   /** A number from 0 to n - 1. */
   public int random(int n) {
      return numbers.nextInt(n);
   }

   /** The language of the texts: the default locale's. */
   public PooledBytes getLanguage() {
      return PooledBytes.of(Locale.getDefault().getLanguage());
   }

   /** Gives back a sprite, and the art drawn for it. */
   public void releaseSprite(Element sprite) {
      Texture texture = sprite.getTexture();
      if(texture != null && texture.getKey() == null) {
         getRenderer().removeTexture(texture);
      }
      releaseElement(sprite);
   }

   public Element createSprite(ResourceRef image) {
      return createSprite(image.getName());
   }

   public Element elementFromItem(Item item) {
      Command command = item.getCommand();
      if(command == null) return null;
      if(command instanceof ElementSetup) {
         return createElementFrom((ElementSetup) command);
      }
      command.release();
      return null;
   }

   public Element createElementFrom(Command command) {
      Element element = null;
      if(command instanceof ElementSetup) {
         ElementSetup t = (ElementSetup) command;
         element = getRenderer().createElement();
         elements.add(element);
         applyElementSetup(element, t);
      }
      command.release();
      return element;
   }

   private void applyElementSetup(Element element, ElementSetup t) {
      // fails when no registry is set
      getRenderer();
      if(t.key != null) {
         Texture tex = getTexture(t.key, t.keyMode, true);
         if(tex != null) {
            tex.init();
            Texture existing = element.getTexture();
            element.setTexture(tex);
            if(existing != null) {
               releaseTextureIfFree(existing);
            }
            tex.setFrame(t.frame);
            tex.setReady(true);
         }
      }
      if(t.rectW >= 0) {
         element.setRect(t.rectX, t.rectY, t.rectW, t.rectH);
      }
      element.setFlags(t.flags);
      if(t.offsetX > -1000) {
         element.setOffset(t.offsetX, t.offsetY);
      }
      if(t.clipW >= 0) {
         element.setClip(t.clipW, t.clipH);
      }
      if(t.scaleX >= 0.0f) {
         element.setScale(t.scaleX, t.scaleY);
      } else {
         element.resetScale();
      }
      if(t.children != null) {
         MapIterator iter = t.children.iterator();
         while(iter.hasNext()) {
            PooledBytes childKey = (PooledBytes) iter.next();
            Layer layer = getLayer(childKey);
            if(layer != null) {
               element.addLayer(layer);
            }
         }
         iter.release();
      } else if(t.excluded != null) {
         MapIterator iter = layers.iterator();
         while(iter.hasNext()) {
            PooledBytes layerKey = (PooledBytes) iter.next();
            if(!t.excluded.contains(layerKey)) {
               Layer layer = getLayer(layerKey);
               if(layer != null) {
                  element.addLayer(layer);
               }
            }
         }
         iter.release();
      }
      element.setAlpha(t.alpha);
   }

   public void releaseElement(Element element) {
      if(!elements.contains(element)) {
         throw new RuntimeException(new StringBuffer(strings[6]).append(element).toString());
      }
      if(element.isLocked()) {
         element.setMode(0);
      }
      element.clearLayers();
      element.resetScale();
      Texture tex = element.getTexture();
      element.clearTexture();
      if(tex != null) {
         releaseTextureIfFree(tex);
      }
      elements.remove(element);
      getRenderer().releaseElement(element);
   }

   // ---- Load requests ----

   public final PooledBytes requestLoad(PooledBytes key, int keyMode, PooledBytes keyB, boolean lock, int timeout) {
      if(commandQueue == null) {
         commandQueue = CommandQueue.create();
         commandQueue.init();
      }
      if(blocked) return null;
      boolean enqueued = commandQueue.enqueue(key, keyMode, keyB, lock);
      if(!enqueued) return null;
      queueCount++;
      int remaining = timeout * 5;
      for(int i = 0; i < remaining; i++) {
         if(commandQueue.hasResult()) {
            PooledBytes result = commandQueue.takeResult();
            if(result == null) return null;
            return result.duplicate();
         }
         WorkerTask.sleep(200L);
      }
      return null;
   }

   public final boolean tryLoad(PooledBytes key, int keyMode, PooledBytes keyB, boolean lock) {
      if(commandQueue == null) {
         commandQueue = CommandQueue.create();
         commandQueue.init();
      }
      if(blocked) return false;
      boolean enqueued = commandQueue.enqueue(key, keyMode, keyB, lock);
      if(!enqueued) return false;
      queueCount++;
      return true;
   }

   // ---- Abstract lifecycle ----

   public abstract void release();

   /** Whether the controller is hidden, as while its scene is paused. */
   public abstract boolean isHidden();

   /** The node the actors attached to this controller hang on. */
   public ParentNode getNode() {
      return node;
   }

   /** The key that the names of attached actors resolve against. */
   public PooledBytes getContext() {
      return getCurrentKey();
   }

   /** Shows the frame's image on the top layer; a frame not kept goes back to its pool. */
   public void submit(Frame frame, boolean keep) {
      Texture tex = frame.image == null ? null : getTexture(frame.image, -1);
      if(tex != null) {
         clearTopLayer();
         Layer layer = getRenderer().getTopLayer();
         layer.setTexture(tex);
         layer.setVisible(true);
      }
      if(!keep) {
         frame.returnToPool();
      }
   }

   // ---- Lifecycle ----

   public void reset() {
      componentManager = ComponentManager.obtain(this);
      node = new ParentNode(this);
      mapA = PooledHashtable.obtain();
      textures = PooledHashtable.obtain();
      layers = PooledHashtable.obtain();
      elements = PooledList.obtain();
      strictCheck = false;
      checkTime = 0L;
      blocked = false;
      queueCount = 0;
   }

   public void dispose() {
      componentManager.recycle();
      componentManager = null;
      node = null;
      releaseResources();
      mapA.recycle();
      mapA = null;
      textures.recycle();
      textures = null;
      layers.recycle();
      layers = null;
      elements.recycle();
      elements = null;
      if(currentKey != null) {
         currentKey.release();
         currentKey = null;
      }
      if(keyA != null) {
         keyA.release();
         keyA = null;
      }
      if(keyB != null) {
         keyB.release();
         keyB = null;
      }
      registry = null;
      if(commandQueue != null) {
         commandQueue.release();
         commandQueue = null;
      }
   }

   // ---- String decoding ----

   private static char[] xorChars(String src) {
      char[] chars = src.toCharArray();
      // only single-character strings get the extra mask
      if(chars.length == 1) {
         chars[0] ^= 0x4E;
      }
      return chars;
   }

   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:  key = 0x0C; break;
            case 1:  key = 0x6F; break;
            case 2:  key = 0x3C; break;
            case 3:  key = 0x52; break;
            default: key = 0x4E; break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }

   /** Encoded message strings. */
   private static String[] strings = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };
}
