/*
 * Pushes an interpolated int into a bound Progress component. applyStep reads the bound value h,
 * moves it toward the h of an optional target progress by elapsed over the bound step's i, and
 * passes any non-negative result to requireRef().d. A pending flag, set by start, bind and reset
 * and cleared by applyStep, makes release and setFrame apply at most one step per change.
 */
package app.pool;

public abstract class Tween extends ResourceHolder implements Worker, Drawable {
    protected Progress progress = null;
    private boolean pending;
    private int elapsed;
    private static String errorPrefix = loadStringData("");

    protected void applyStep() {
        beforeStep();
        this.pending = false;
        int value = ((Progress) getRef()).h;
        if (this.progress != null) {
            value = lerpInt(value, this.progress.h);
        }
        if (value >= 0) {
            requireRef().d(value);
        }
    }

    protected void beforeStep() {
    }

    /**
     * Returns any previous target to its pool first. Passing null leaves no target, so later steps
     * use the bound value unchanged.
     */
    void start(Progress next, int elapsedMs) {
        if (this.progress != null) {
            this.progress.returnToPool();
            this.progress = null;
        }
        if (next != null) {
            this.progress = next;
        }
        this.elapsed = elapsedMs;
        this.pending = true;
    }

    protected int getElapsed() {
        return this.elapsed;
    }

    protected int lerpInt(int from, int to) {
        if (this.progress == null) {
            return from;
        }
        Progress step = (Progress) getRef();
        // The product is taken before dividing: from 10, to 30, elapsed 50 and i 100 give 10 + 20
        // * 50 / 100 = 20. An i of 0 throws ArithmeticException, and a large span times elapsed
        // can overflow int.
        return from + (to - from) * this.elapsed / step.i;
    }

    protected float lerpFloat(float from, float to) {
        if (this.progress == null) {
            return from;
        }
        Progress step = (Progress) getRef();
        // This is float division, so an i of 0 yields infinity or NaN instead of throwing.
        return from + (to - from) * this.elapsed / step.i;
    }

    public abstract void dispose();

    protected void bind(Component2 component) {
        super.bind(component);
        // super.bind runs before the type check, so a non-Progress component is already bound when
        // the exception is thrown.
        if (!(component instanceof Progress)) {
            throw new RuntimeException((new StringBuffer(errorPrefix)).append(component).toString());
        }
        Progress progress = (Progress) component;
        this.pending = true;
    }

    public void release() {
        if (this.pending) {
            applyStep();
        }
    }

    public void setFrame(int value) {
        if (this.pending) {
            applyStep();
        }
    }

    public void show() {
    }

    public void hide() {
    }

    public void reset() {
        super.reset();
        this.pending = true;
        this.elapsed = 0;
    }

    public void clearReferences() {
        beforeStep();
        if (this.progress != null) {
            this.progress.returnToPool();
            this.progress = null;
        }
        super.clearReferences();
    }

    // Undoes the XOR masking of an embedded string constant.
    private static String loadStringData(String data) {
        char[] chars = data.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
