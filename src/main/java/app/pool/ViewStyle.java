/*
 * A pooled style record holding media sets, resource references, fonts, integer offsets and two
 * shading factors; createRoot hands back DialogWidget.getInstance(). The teardown work is split in
 * two. reset sets the numeric fields: offsets, rotation and scale to 0, and both shade factors to
 * 1. release returns every held resource to its pool or frees it, nulls each field, and only then
 * calls the superclass release. obtain and newShadow draw from the same static pool.
 */
package app.pool;

import neat.MediaSet;
import neat.PooledBytes;
import neat.ResourceRef;
import neat.Shadow;
import neat.system.ObjectPool;

public class ViewStyle extends AbstractControl {
    private static ObjectPool pool;
    /**
     * Released with free(), like sprites; the ResourceRef and PooledBytes fields are recycled
     * instead.
     */
    public MediaSet states;
    public ResourceRef buttonBody;
    public ResourceRef buttonMiddle;
    public ResourceRef buttonRight;
    public ResourceRef buttonBottom;
    /**
     * reset sets offset pairs such as effectX and effectY to 0, but the resources they position
     * are cleared only by release.
     */
    public int effectX;
    public int effectY;
    public ResourceRef mainLayer;
    public int buttonX;
    public int buttonY;
    public ResourceRef checkIcon;
    public int checkIconX;
    public int checkIconY;
    public ResourceRef radioIcon;
    public ResourceRef clickSound;
    public int radioIconX;
    public int radioIconY;
    public ResourceRef spinLeftIcon;
    public ResourceRef spinRightIcon;
    public ResourceRef altLayer;
    public ResourceRef tint;
    public int spinIconX;
    public int spinIconY;
    public MediaSet sprites;
    public ResourceRef leftImage;
    public ResourceRef rightImage;
    public ResourceRef topLayer;
    public PooledBytes effectFont;
    public PooledBytes buttonEffectFont;
    /**
     * rotation and scale reset to 0, unlike the shade factors.
     */
    public int rotation;
    public int scale;
    /**
     * Reset to 1f rather than 0, like buttonEffectShade.
     */
    public float effectShade;
    public PooledBytes textFont;
    public int buttonEffectX;
    public int buttonEffectY;
    public float buttonEffectShade;
    public PooledBytes titleFont;
    private static Class cachedClass;
    private static String poolClassName;

    static {
        poolClassName = decode("");
        pool = new ObjectPool(ViewStyle.class);
    }

    public RootNode createRoot() {
        // Delegates to DialogWidget.getInstance() and reads none of this style's fields.
        return DialogWidget.getInstance();
    }

    public void recycle() {
        pool.recycle(this);
    }

    public void reset() {
        // reset leaves every resource, media set and font field untouched; only release clears
        // them.
        super.reset();
        effectX = 0;
        effectY = 0;
        buttonX = 0;
        buttonY = 0;
        checkIconX = 0;
        checkIconY = 0;
        radioIconX = 0;
        radioIconY = 0;
        spinIconX = 0;
        spinIconY = 0;
        rotation = 0;
        scale = 0;
        // Both shade factors restart at 1f while every other number restarts at 0.
        effectShade = 1f;
        buttonEffectX = 0;
        buttonEffectY = 0;
        buttonEffectShade = 1f;
    }
    
    public static Shadow newShadow() {
        // Same pool as obtain; only the static return type differs.
        return (Shadow)pool.obtain();
    }
    
    public static ViewStyle obtain() {
        return (ViewStyle)pool.obtain();
    }
    
    public void release() {
        // Each field is checked for null, released and then nulled, so a second call skips fields
        // already cleared.
        if (this.states != null) {
            this.states.free();
            this.states = null;
        }
        if (this.buttonBody != null) {
            this.buttonBody.recycle();
            this.buttonBody = null;
        }
        if (this.buttonMiddle != null) {
            this.buttonMiddle.recycle();
            this.buttonMiddle = null;
        }
        if (this.buttonRight != null) {
            this.buttonRight.recycle();
            this.buttonRight = null;
        }
        if (this.buttonBottom != null) {
            this.buttonBottom.recycle();
            this.buttonBottom = null;
        }
        if (this.mainLayer != null) {
            this.mainLayer.recycle();
            this.mainLayer = null;
        }
        if (this.checkIcon != null) {
            this.checkIcon.recycle();
            this.checkIcon = null;
        }
        if (this.radioIcon != null) {
            this.radioIcon.recycle();
            this.radioIcon = null;
        }
        if (this.clickSound != null) {
            this.clickSound.recycle();
            this.clickSound = null;
        }
        if (this.spinLeftIcon != null) {
            this.spinLeftIcon.recycle();
            this.spinLeftIcon = null;
        }
        if (this.spinRightIcon != null) {
            this.spinRightIcon.recycle();
            this.spinRightIcon = null;
        }
        if (this.altLayer != null) {
            this.altLayer.recycle();
            this.altLayer = null;
        }
        if (this.tint != null) {
            this.tint.recycle();
            this.tint = null;
        }
        // The second MediaSet is freed like states, not recycled.
        if (this.sprites != null) {
            this.sprites.free();
            this.sprites = null;
        }
        if (this.leftImage != null) {
            this.leftImage.recycle();
            this.leftImage = null;
        }
        if (this.rightImage != null) {
            this.rightImage.recycle();
            this.rightImage = null;
        }
        if (this.topLayer != null) {
            this.topLayer.recycle();
            this.topLayer = null;
        }
        if (this.effectFont != null) {
            this.effectFont.recycle();
            this.effectFont = null;
        }
        if (this.buttonEffectFont != null) {
            this.buttonEffectFont.recycle();
            this.buttonEffectFont = null;
        }
        if (this.textFont != null) {
            this.textFont.recycle();
            this.textFont = null;
        }
        if (this.titleFont != null) {
            this.titleFont.recycle();
            this.titleFont = null;
        }
        // The superclass releases its own state only after every resource of this class has been
        // released.
        super.release();
    }

    // Undoes the per-character XOR applied to embedded strings.
    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5 and XORed into each character, so the keys
            // repeat every five characters; the result is interned.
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
            // A missing class surfaces as a NoClassDefFoundError carrying the original message.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
