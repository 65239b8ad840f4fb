/*
 * Runs a scene component that owns a RenderBatch controller and relays update, draw, mouse, key
 * and character events to it, binding the controller to this scene around each call and unbinding
 * it afterwards. Pooled handles for music, sprites, textures and sounds are retained when set and
 * released when replaced or disposed. Textures are read only through accessors that first
 * recompute a digest over textures A–F, salt and fixed separators, then compare it with textureG.
 * onStart builds the controller from createController and the context's SceneState, and onDestroy
 * releases it, reporting any failure to the optional listener.
 */
package app.pool;

import neat.BlockCipher;
import neat.BufferFactory;
import neat.PooledBytes;
import neat.PooledObject;
import neat.TextBuilder;
import neat.system.ActivityService;
import neat.system.CharEvent;
import neat.system.DrawEvent;
import neat.system.LoadListener;
import neat.system.MouseDraggedEvent;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.MouseReleasedEvent;
import neat.system.ObjectPool;
import neat.system.PooledKeyEvent;
import neat.system.ResourceLoader2;
import neat.system.SystemComponent;
import neat.system.TimerSystem;
import neat.system.UpdateEvent;
import neat.system.graphics.renderer.SceneRenderer;

/** Base scene that forwards system events to a {@link RenderBatch} controller. */
public abstract class GameScene extends SystemComponent implements LoadListener {

    /**
     * Null until onStart creates it and again after releaseController; every forwarding method
     * checks for null first.
     */
    private RenderBatch controller = null;
    /**
     * Its source state must be a SceneState when onStart runs; it is released together with the
     * controller or on dispose.
     */
    private Effect2 context = null;
    private PooledBytes musicHandle = null;
    /**
     * Kept so that initialise can replay the pause state once a controller exists.
     */
    private boolean paused;
    private long pauseTime;
    private PooledBytes spriteA = null;
    private PooledBytes spriteB = null;
    private PooledBytes textureA = null;
    private PooledBytes textureB = null;
    private PooledBytes textureC = null;
    private PooledBytes textureD = null;
    private PooledBytes textureE = null;
    private PooledBytes textureF = null;
    private PooledBytes textureG = null;
    /**
     * Scratch input for the cipher; it grows to the largest combined length seen and is never
     * shrunk.
     */
    private byte[] digestBuffer = new byte[0];
    private PooledBytes soundA = null;
    private PooledBytes soundB = null;
    private int frameIndex;
    private int lastIndex;
    private long startTime;
    private long lastTime;
    private long elapsed;
    private SceneListener listener = null;

    /**
     * Static counters shared by every scene, so resetState on any one scene zeroes them for all.
     */
    public static int sceneCount;
    public static int frameCount;

    /** Sets the context whose state is handed to the controller on start. */
    public void setContext(Effect2 c) {
        context = c;
    }

    private void releaseContext() {
        if (context != null) {
            context.recycle();
            context = null;
        }
    }

    /**
     * Drops the previous handle before retaining the new one, and null just clears it. The
     * controller receives this handle only in initialise, not on later calls.
     */
    public void setMusic(PooledBytes music) {
        if (musicHandle != null) {
            musicHandle.release();
            musicHandle = null;
        }
        if (music != null) {
            musicHandle = music.retain();
        }
    }

    /** Stores the paused flag and timestamp and passes them to the controller. */
    public void setPaused(boolean val, long ts) {
        paused = val;
        pauseTime = ts;
        applyPauseState();
    }

    /**
     * Paused sets the timer interval to 1 and the loader limit to 0; running restores 10 and 100.
     * A system that is absent is skipped. The controller is told only if it exists, which is why
     * initialise calls this again after creating one.
     */
    private void applyPauseState() {
        TimerSystem timer = (TimerSystem) getSystem(TimerSystem.KEY);
        if (timer != null) {
            if (paused) {
                timer.setInterval(1L);
            } else {
                timer.setInterval(10L);
            }
        }
        ResourceLoader2 loader = (ResourceLoader2) getSystem(ResourceLoader2.KEY);
        if (loader != null) {
            if (paused) {
                loader.setLimit(0);
            } else {
                loader.setLimit(100);
            }
        }
        if (controller != null) {
            controller.bind(this);
            controller.setPaused(paused, pauseTime);
            controller.unbind(this);
        }
    }

    /**
     * Each slot releases its old handle and then retains the new one. The controller, if it
     * already exists, gets the caller's handles rather than the retained ones.
     */
    public void setSprites(PooledBytes sprite1, PooledBytes sprite2) {
        if (spriteA != null) {
            spriteA.release();
            spriteA = null;
        }
        if (sprite1 != null) {
            spriteA = sprite1.retain();
        }
        if (spriteB != null) {
            spriteB.release();
            spriteB = null;
        }
        if (sprite2 != null) {
            spriteB = sprite2.retain();
        }
        if (controller != null) {
            controller.setSprites(sprite1, sprite2);
        }
    }

    /**
     * Does nothing while RenderHost.texturesEnabled is false, leaving any held textures as they
     * were; otherwise each of the seven slots is replaced on its own, and null clears a slot.
     */
    public final void setTextures(PooledBytes t1, PooledBytes t2, PooledBytes t3, PooledBytes t4, PooledBytes t5, PooledBytes t6, PooledBytes t7) {
        if (!RenderHost.texturesEnabled) {
            return;
        }
        if (textureA != null) {
            textureA.release();
            textureA = null;
        }
        if (t1 != null) {
            textureA = t1.retain();
        }
        if (textureB != null) {
            textureB.release();
            textureB = null;
        }
        if (t2 != null) {
            textureB = t2.retain();
        }
        if (textureC != null) {
            textureC.release();
            textureC = null;
        }
        if (t3 != null) {
            textureC = t3.retain();
        }
        if (textureD != null) {
            textureD.release();
            textureD = null;
        }
        if (t4 != null) {
            textureD = t4.retain();
        }
        if (textureE != null) {
            textureE.release();
            textureE = null;
        }
        if (t5 != null) {
            textureE = t5.retain();
        }
        if (textureF != null) {
            textureF.release();
            textureF = null;
        }
        if (t6 != null) {
            textureF = t6.retain();
        }
        if (textureG != null) {
            textureG.release();
            textureG = null;
        }
        if (t7 != null) {
            textureG = t7.retain();
        }
    }

    protected final boolean verifyTextures() {
        if (!RenderHost.texturesEnabled) {
            return false;
        }
        // With no textureG there is nothing to compare against, so valid stays false and every
        // texture is dropped below.
        boolean valid = false;
        if (textureG != null) {
            // The concatenation order is fixed: separators 0, 7, 3, 9, 6, 8, 1, 5, 4, 2 around
            // salt, A, B, C, salt, D, E, F, salt. Any reordering changes the digest, so a stored
            // textureG no longer matches.
            TextBuilder sb = TextBuilder.obtain();
            sb.appendString(strings[0]);
            if (RenderHost.salt != null) {
                sb.appendBytes(RenderHost.salt);
            }
            sb.appendString(strings[7]);
            if (textureA != null) {
                sb.appendBytes(textureA);
            }
            sb.appendString(strings[3]);
            if (textureB != null) {
                sb.appendBytes(textureB);
            }
            sb.appendString(strings[9]);
            if (textureC != null) {
                sb.appendBytes(textureC);
            }
            sb.appendString(strings[6]);
            if (RenderHost.salt != null) {
                sb.appendBytes(RenderHost.salt);
            }
            sb.appendString(strings[8]);
            if (textureD != null) {
                sb.appendBytes(textureD);
            }
            sb.appendString(strings[1]);
            if (textureE != null) {
                sb.appendBytes(textureE);
            }
            sb.appendString(strings[5]);
            if (textureF != null) {
                sb.appendBytes(textureF);
            }
            sb.appendString(strings[4]);
            if (RenderHost.salt != null) {
                sb.appendBytes(RenderHost.salt);
            }
            sb.appendString(strings[2]);
            PooledBytes combined = sb.toByteString();
            int cLen = combined.length();
            // The buffer only grows. For example, after a 40-byte input, a 32-byte input reuses it
            // and the loop below zeroes bytes 32 to 39, so the cipher always receives the whole
            // buffer with stale bytes cleared.
            if (cLen > digestBuffer.length) {
                digestBuffer = new byte[cLen];
            }
            int actual = combined.getBytes(0, cLen, digestBuffer, 0);
            int k = actual;
            while (k < digestBuffer.length) {
                digestBuffer[k] = 0;
                k = k + 1;
            }
            combined.release();
            BlockCipher cipher = BlockCipher.obtain();
            // Both digests are normalized before equals, so they are compared in normalized form;
            // all four temporaries are released afterwards.
            byte[] result = cipher.transform(digestBuffer);
            PooledBytes computed = BufferFactory.wrap(result, result.length);
            PooledBytes actualDigest = computed.normalized();
            PooledBytes expectedDigest = textureG.normalized();
            valid = actualDigest.equals(expectedDigest);
            expectedDigest.release();
            actualDigest.release();
            computed.release();
            cipher.release();
        }
        // A failed check releases all seven textures, so later accessor calls return null until
        // setTextures supplies new ones.
        if (!valid) {
            if (textureG != null) {
                textureG.release();
                textureG = null;
            }
            if (textureA != null) {
                textureA.release();
                textureA = null;
            }
            if (textureB != null) {
                textureB.release();
                textureB = null;
            }
            if (textureC != null) {
                textureC.release();
                textureC = null;
            }
            if (textureD != null) {
                textureD.release();
                textureD = null;
            }
            if (textureE != null) {
                textureE.release();
                textureE = null;
            }
            if (textureF != null) {
                textureF.release();
                textureF = null;
            }
        }
        return valid;
    }

    /**
     * Each accessor recomputes the full digest on every call, and one failed check clears every
     * texture, not just the one asked for.
     */
    final PooledBytes firstTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureA;
    }

    final PooledBytes secondTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureB;
    }

    final PooledBytes thirdTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureC;
    }

    final PooledBytes fourthTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureD;
    }

    final PooledBytes fifthTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureE;
    }

    final PooledBytes sixthTexture() {
        if (!RenderHost.texturesEnabled) {
            return null;
        }
        if (!verifyTextures()) {
            return null;
        }
        return textureF;
    }

    /**
     * Like setTextures, this does nothing while sounds are disabled, and the getters below return
     * null in that state even if handles are held.
     */
    public final void setSounds(PooledBytes sound1, PooledBytes sound2) {
        if (!RenderHost.soundsEnabled) {
            return;
        }
        if (soundA != null) {
            soundA.release();
            soundA = null;
        }
        if (sound1 != null) {
            soundA = sound1.retain();
        }
        if (soundB != null) {
            soundB.release();
            soundB = null;
        }
        if (sound2 != null) {
            soundB = sound2.retain();
        }
    }

    final PooledBytes firstSound() {
        if (!RenderHost.soundsEnabled) {
            return null;
        }
        return soundA;
    }

    final PooledBytes secondSound() {
        if (!RenderHost.soundsEnabled) {
            return null;
        }
        return soundB;
    }

    protected void resetState() {
        frameIndex = 0;
        lastIndex = 0;
        // startTime takes the current wall clock, while lastTime starts at -1 rather than 0.
        startTime = System.currentTimeMillis();
        lastTime = -1;
        elapsed = 0;
        sceneCount = 0;
        frameCount = 0;
    }

    /**
     * Releases the old listener but takes the new one without retaining it; the scene releases
     * that one when it is next replaced.
     */
    public void setListener(SceneListener givenListener) {
        if (listener != null) {
            listener.release();
        }
        listener = givenListener;
    }

    public SceneListener getListener() {
        return listener;
    }

    /**
     * Listener callbacks fire only when the global RenderBatch.listenersEnabled flag is set and a
     * listener is present.
     */
    private void notifyFrame(int frame) {
        if (RenderBatch.listenersEnabled) {
            if (listener != null) {
                listener.onFrame(frame);
            }
        }
    }

    private void notifyDraw() {
        if (RenderBatch.listenersEnabled) {
            if (listener != null) {
                listener.onDraw();
            }
        }
    }

    public void notifyEnd() {
        if (RenderBatch.listenersEnabled) {
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    /**
     * setContext must already have been called, since context is dereferenced here. The pause
     * state is applied before the SceneState check, so a wrong state type throws with the
     * controller already created and the timer and loader already adjusted.
     */
    private void initialise() {
        requireSystem(ResourceLoader2.KEY);
        requireSystem(TimerSystem.KEY);
        controller = createController();
        controller.setMusic(musicHandle);
        // Sprites are forwarded only when at least one of them is set.
        if ((spriteA != null) || (spriteB != null)) {
            controller.setSprites(spriteA, spriteB);
        }
        applyPauseState();
        // Throws with strings[10] followed by the context if the state is not a SceneState.
        PooledObject contextHandle = context.source.getState();
        if (!(contextHandle instanceof SceneState)) {
            throw new RuntimeException(strings[10] + context);
        }
        controller.bind(this);
        controller.setSceneState((SceneState) contextHandle);
        controller.start();
        controller.unbind(this);
    }

    private void superStop() {
        super.onStop();
    }

    /**
     * release runs while the controller is bound, so binding is forced if needed; the context is
     * released along with the controller.
     */
    private void releaseController() {
        if (controller != null) {
            if (!controller.isBound()) {
                controller.bind(this);
            }
            controller.release();
            controller = null;
            releaseContext();
        }
    }

    protected abstract RenderBatch createController();

    protected void onStart() {
        initialise();
    }

    /**
     * Stopping leaves the controller in place; only onDestroy releases it.
     */
    protected void onStop() {
        superStop();
    }

    /**
     * Any Throwable from releasing is reported as strings[11] to the listener, when listeners are
     * enabled. The hosting activity is then asked to finish, and errors from that step, including
     * a missing ActivityService, are swallowed.
     */
    protected void onDestroy() {
        try {
            releaseController();
        } catch (Throwable t) {
            if (RenderBatch.listenersEnabled) {
                if (listener != null) {
                    listener.onError(strings[11], t);
                }
            }
            try {
                ActivityService activity = (ActivityService) getSystem(ActivityService.KEY);
                activity.getActivity().finish();
            } catch (Throwable ig) {
                // Failures while finishing are ignored.
            }
        }
    }

    protected int priority() {
        return 1;
    }

    /**
     * The listener is notified first, then ObjectPool.flush runs, then the controller updates; the
     * delta is cast to int for both calls.
     */
    public void receiveEvent(UpdateEvent tickEvent) {
        notifyFrame((int) tickEvent.delta);
        ObjectPool.flush();
        if (controller != null) {
            controller.bind(this);
            controller.update((int) tickEvent.delta);
            // Checked again because the field can be cleared while update runs; unbinding a null
            // controller would throw.
            if (controller == null) {
                return;
            }
            controller.unbind(this);
            System.currentTimeMillis();
        }
    }

    /**
     * The controller draws first, and the renderer runs afterwards, even when there is no
     * controller.
     */
    public void receiveEvent(DrawEvent e) {
        notifyDraw();
        if (controller != null) {
            controller.bind(this);
            controller.draw();
            controller.unbind(this);
        }
        SceneRenderer renderer = (SceneRenderer) getSystem(SceneRenderer.KEY);
        renderer.render();
    }

    /**
     * Every input event follows the same pattern: skipped when there is no controller, otherwise
     * forwarded between bind and unbind.
     */
    public void receiveEvent(MousePressedEvent event) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(event);
            controller.unbind(this);
        }
    }

    public void receiveEvent(MouseDraggedEvent ded) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(ded);
            controller.unbind(this);
        }
    }

    public void receiveEvent(MouseMovedEvent me) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(me);
            controller.unbind(this);
        }
    }

    public void receiveEvent(MouseReleasedEvent mre) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(mre);
            controller.unbind(this);
        }
    }

    public void receiveEvent(PooledKeyEvent event) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(event);
            controller.unbind(this);
        }
    }

    public void receiveEvent(CharEvent ce) {
        if (controller != null) {
            controller.bind(this);
            controller.handleEvent(ce);
            controller.unbind(this);
        }
    }

    public void onLoaded() {
    }

    /**
     * Clears the pause flag, pause time and counters, including the shared statics, but keeps all
     * held handles; dispose is what releases them.
     */
    public void reset() {
        super.reset();
        paused = false;
        pauseTime = 0;
        resetState();
    }

    /**
     * Drops the listener and controller references, then releases the context and every held media
     * handle, clearing each field.
     */
    public void dispose() {
        super.dispose();
        listener = null;
        controller = null;
        releaseContext();
        if (musicHandle != null) {
            musicHandle.release();
            musicHandle = null;
        }
        if (spriteA != null) {
            spriteA.release();
            spriteA = null;
        }
        if (spriteB != null) {
            spriteB.release();
            spriteB = null;
        }
        if (textureA != null) {
            textureA.release();
            textureA = null;
        }
        if (textureB != null) {
            textureB.release();
            textureB = null;
        }
        if (textureC != null) {
            textureC.release();
            textureC = null;
        }
        if (textureD != null) {
            textureD.release();
            textureD = null;
        }
        if (textureE != null) {
            textureE.release();
            textureE = null;
        }
        if (textureF != null) {
            textureF.release();
            textureF = null;
        }
        if (textureG != null) {
            textureG.release();
            textureG = null;
        }
        if (soundA != null) {
            soundA.release();
            soundA = null;
        }
        if (soundB != null) {
            soundB.release();
            soundB = null;
        }
    }

    public static int initState = 0;
    public static final Object KEY = GameScene.class;
    /**
     * Built at class load through decodeString and then buildString. Indices 0 to 9 are the
     * separators in the texture digest, and 10 and 11 are error messages.
     */
    private static String[] strings = new String[]{buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString("")), buildString(decodeString(""))};
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First decoding pass: only single-character constants get their first char masked.
    private static char[] decodeString(String input) {
        // The loop body runs exactly once. Any length other than 1 returns the array untouched,
        // and length 1 fails the size == 0 test and falls through.
        char[] chars = input.toCharArray();
        int size;
        do {
            size = chars.length;
            if (size != 1) {
                return chars;
            }
        } while (size == 0);
        // Combined with buildString's index-0 key of 72, a one-character input ends up XORed with
        // 81 ^ 72 = 25.
        chars[0] = (char) (chars[0] ^ 81);
        return chars;
    }

    // Second decoding pass: XOR every char with a five-value rolling key.
    private static String buildString(char[] input) {
        // The key by index mod 5 is 72, 12, 108, 108, 81; for example, index 6 gives 6 % 5 = 1,
        // key 12. Characters are rewritten in place, and the interned result is returned after the
        // last one.
        char[] block = input;
        int k = block.length;
        int idx = 0;
        boolean b;
        while (idx < k) {
            int v = block[idx];
            int code = idx % 5;
            int xor;
            switch (code) {
                case 0: xor = 72; break;
                case 1: xor = 12; break;
                case 2: xor = 108; break;
                case 3: xor = 108; break;
                default: xor = 81; break;
            }
            block[idx] = (char) (v ^ xor);
            idx = idx + 1;
            b = idx >= k;
            if (b) {
                return new String(block).intern();
            }
        }
        // Reached only for a zero-length array, since the loop returns on its final iteration.
        return "";
    }

}
