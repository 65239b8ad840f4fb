package neat.system;

import java.awt.Canvas;
import java.awt.Component;
import java.net.URL;

import neat.PooledBytes;

/** An AppletHost for tests: a plain component and the given bases. */
public class TestHost implements AppletHost {

    /**
     * The fields are public so tests can set the bases and state directly.
     */
    public final Canvas component = new Canvas();
    public URL codeBase;
    public DocumentHost documentHost;
    public boolean stopped;

    public URL getCodeBase() {
        return codeBase;
    }

    public PooledBytes getDocumentBase() {
        return null;
    }

    public DocumentHost getDocumentHost() {
        return documentHost;
    }

    public Component getComponent() {
        return component;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * detach must remove the same three listeners that attach adds.
     */
    public void attach(ResourceLoader2 loader) {
        component.addKeyListener(loader);
        component.addMouseListener(loader);
        component.addMouseMotionListener(loader);
    }

    public void detach(ResourceLoader2 loader) {
        component.removeKeyListener(loader);
        component.removeMouseListener(loader);
        component.removeMouseMotionListener(loader);
    }
}
