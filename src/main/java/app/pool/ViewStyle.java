package app.pool;

import neat.MediaRef;
import neat.MediaSet;
import neat.PooledBytes;
import neat.Shadow;
import neat.system.ObjectPool;

public class ViewStyle extends AbstractControl {
    private static ObjectPool pool;
    public MediaSet header;
    public MediaRef background;
    public MediaRef hover;
    public MediaRef pressed;
    public MediaRef disabled;
    public int marginLeft;
    public int marginTop;
    public MediaRef border;
    public int paddingLeft;
    public int paddingTop;
    public MediaRef icon;
    public int iconWidth;
    public int iconHeight;
    public MediaRef caption;
    public MediaRef subtitle;
    public int captionWidth;
    public int captionHeight;
    public MediaRef shadow;
    public MediaRef glow;
    public MediaRef outline;
    public MediaRef tint;
    public int gapX;
    public int gapY;
    public MediaSet layout;
    public MediaRef leftImage;
    public MediaRef rightImage;
    public MediaRef topImage;
    public PooledBytes font;
    public PooledBytes boldFont;
    public int rotation;
    public int scale;
    public float alpha;
    public PooledBytes textFont;
    public int tileX;
    public int tileY;
    public float scaleFactor;
    public PooledBytes titleFont;
    private static Class cachedClass;
    private static String poolClassName;

    static {
        poolClassName = decode("");
        pool = new ObjectPool((cachedClass != null) ? cachedClass : (cachedClass = loadClass(poolClassName)));
    }

    public RootNode getRootNode() {
        return Scene.getRoot();
    }

    public void recycle() {
        pool.recycle(this);
    }

    public void reset() {
        super.reset();
        marginLeft = 0;
        marginTop = 0;
        paddingLeft = 0;
        paddingTop = 0;
        iconWidth = 0;
        iconHeight = 0;
        captionWidth = 0;
        captionHeight = 0;
        gapX = 0;
        gapY = 0;
        rotation = 0;
        scale = 0;
        alpha = 1f;
        tileX = 0;
        tileY = 0;
        scaleFactor = 1f;
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.obtain();
    }
    
    public static ViewStyle obtain() {
        return (ViewStyle)pool.obtain();
    }
    
    public void release() {
        if (this.header != null) {
            this.header.free();
            this.header = null;
        }
        if (this.background != null) {
            this.background.free();
            this.background = null;
        }
        if (this.hover != null) {
            this.hover.free();
            this.hover = null;
        }
        if (this.pressed != null) {
            this.pressed.free();
            this.pressed = null;
        }
        if (this.disabled != null) {
            this.disabled.free();
            this.disabled = null;
        }
        if (this.border != null) {
            this.border.free();
            this.border = null;
        }
        if (this.icon != null) {
            this.icon.free();
            this.icon = null;
        }
        if (this.caption != null) {
            this.caption.free();
            this.caption = null;
        }
        if (this.subtitle != null) {
            this.subtitle.free();
            this.subtitle = null;
        }
        if (this.shadow != null) {
            this.shadow.free();
            this.shadow = null;
        }
        if (this.glow != null) {
            this.glow.free();
            this.glow = null;
        }
        if (this.outline != null) {
            this.outline.free();
            this.outline = null;
        }
        if (this.tint != null) {
            this.tint.free();
            this.tint = null;
        }
        if (this.layout != null) {
            this.layout.free();
            this.layout = null;
        }
        if (this.leftImage != null) {
            this.leftImage.free();
            this.leftImage = null;
        }
        if (this.rightImage != null) {
            this.rightImage.free();
            this.rightImage = null;
        }
        if (this.topImage != null) {
            this.topImage.free();
            this.topImage = null;
        }
        if (this.font != null) {
            this.font.free();
            this.font = null;
        }
        if (this.boldFont != null) {
            this.boldFont.free();
            this.boldFont = null;
        }
        if (this.textFont != null) {
            this.textFont.free();
            this.textFont = null;
        }
        if (this.titleFont != null) {
            this.titleFont.free();
            this.titleFont = null;
        }
        super.release();
    }

    // Undoes the per-character XOR applied to embedded strings.
    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
