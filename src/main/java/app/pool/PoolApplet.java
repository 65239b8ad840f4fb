package app.pool;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import neat.PooledBytes;
import neat.ReportUploader;
import neat.WorkerTask;
import neat.system.ActivityService;
import neat.system.AppletHost;
import neat.system.DocumentHost;
import neat.system.ResourceLoader2;
import neat.system.SystemComponent;
import neat.system.TimerSystem;
import neat.system.graphics.renderer.RenderContext;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Viewport;

/**
 * The applet that runs the game: init() builds the running system and starts
 * the report uploader on the code base, start() runs the frame loop, stop()
 * ends the loop and destroy() releases it all.
 */
public class PoolApplet extends Applet implements Runnable {

    /** What the loader needs of the applet. */
    private class Host implements AppletHost {

        public URL getCodeBase() {
            return PoolApplet.this.getCodeBase();
        }

        /** The folder of a local document base, for local lookups. */
        public PooledBytes getDocumentBase() {
            URL base = PoolApplet.this.getDocumentBase();
            // Only a file document base yields a path. Over any other protocol the host has no
            // document base.
            return "file".equals(base.getProtocol()) ? PooledBytes.of(base.getPath()) : null;
        }

        public DocumentHost getDocumentHost() {
            return documents;
        }

        public Component getComponent() {
            return PoolApplet.this;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void attach(ResourceLoader2 loader) {
            addKeyListener(loader);
            addMouseListener(loader);
            addMouseMotionListener(loader);
        }

        public void detach(ResourceLoader2 loader) {
            removeKeyListener(loader);
            removeMouseListener(loader);
            removeMouseMotionListener(loader);
        }
    }

    private DocumentHost documents;
    private ReportUploader reports;
    private RenderContext context;
    private SystemComponent root;
    private Thread loop;
    /**
     * Starts true, so the host reports the applet stopped until start() runs. It is volatile
     * because isStopped() may be read on a thread other than the one that runs start() and stop().
     */
    private volatile boolean stopped = true;

    /**
     * Builds the running system on the host and the render context: the
     * registry with the renderer, the loader, the timer, the activity and the
     * scene, whose context state is a fresh SceneState.
     */
    static SystemComponent createSystem(AppletHost host, RenderContext context, GameScene scene) {
        SystemComponent root = new SystemComponent();
        // The new root is reset before any part registers on it.
        root.reset();
        SceneRenderer.create(root, context).resize(Viewport.obtain(context.getWidth(), context.getHeight()));
        ResourceLoader2 loader = ResourceLoader2.create(root, host);
        TimerSystem.create(root);
        ActivityService.create(root);
        // Each system gets its own context with a fresh SceneState.
        Effect2 sceneContext = Effect2.obtain();
        sceneContext.source = new Dialog();
        sceneContext.source.setState(new SceneState());
        scene.setContext(sceneContext);
        scene.attach(root, GameScene.KEY);
        loader.addListener(scene);
        return root;
    }

    /** Gives back the parts that createSystem built. */
    static void releaseSystem(SystemComponent root) {
        ((ResourceLoader2) root.lookup(ResourceLoader2.KEY)).recycle();
        ((PoolScene) root.lookup(GameScene.KEY)).recycle();
        ((TimerSystem) root.lookup(TimerSystem.KEY)).recycle();
        ((ActivityService) root.lookup(ActivityService.KEY)).recycle();
        ((SceneRenderer) root.lookup(SceneRenderer.KEY)).release();
        // dispose() comes last, after every part found through the root has been given back.
        root.dispose();
    }

    public void init() {
        documents = new DocumentHost(getDocumentBase());
        context = new RenderContext(getWidth(), getHeight());
        root = createSystem(new Host(), context, PoolScene.obtain());
        reports = ReportUploader.getInstance();
        reports.setBaseUrl(getCodeBase());
        reports.start(getDocumentBase().toExternalForm());
    }

    /**
     * stopped is cleared before the root starts and the loop thread runs.
     */
    public void start() {
        stopped = false;
        root.start();
        loop = new Thread(this);
        loop.start();
        requestFocus();
    }

    public void stop() {
        stopped = true;
        root.stop();
        try {
            // join() returns only once run() leaves its loop, which happens when the timer stops
            // running. An interrupt ends the wait early and is ignored.
            loop.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * An applet is stopped before it is destroyed, so the loop has ended and no frame uses the
     * parts released here.
     */
    public void destroy() {
        root.destroy();
        releaseSystem(root);
        root = null;
        reports.requestStop();
        reports = null;
    }

    /** The frame loop: tick, then show the frame, until the timer stops. */
    public void run() {
        TimerSystem timer = (TimerSystem) root.lookup(TimerSystem.KEY);
        // Each pass sleeps the full interval after its work, so a frame lasts the interval plus
        // the tick and paint.
        while (timer.isRunning()) {
            timer.tick();
            Graphics graphics = getGraphics();
            // getGraphics() is null while the applet is not displayable, and that frame is not
            // shown.
            if (graphics != null) {
                paint(graphics);
                graphics.dispose();
            }
            WorkerTask.sleep(timer.getInterval());
        }
    }

    public void paint(Graphics graphics) {
        // AWT may call paint before init() has made the context.
        if (context != null) {
            graphics.drawImage(context.getImage(), 0, 0, null);
        }
    }

    /**
     * Paints straight away, so AWT does not clear the area first, which would flicker.
     */
    public void update(Graphics graphics) {
        paint(graphics);
    }
}
