package neat.system;

import java.awt.Component;
import java.net.URL;

import neat.PooledBytes;

/**
 * What the loader needs of the applet that hosts the program: where its code
 * and documents are, the component it draws on, whether it is stopped, and
 * the input listeners on that component.
 */
public interface AppletHost {

    URL getCodeBase();

    /** A path prefix for local lookups, or null. */
    PooledBytes getDocumentBase();

    /** The browser's part, or null when there is none. */
    DocumentHost getDocumentHost();

    /**
     * The component the listeners go on and the program draws on.
     */
    Component getComponent();

    boolean isStopped();

    /** Adds the loader as key, mouse and mouse motion listener of the component. */
    void attach(ResourceLoader2 loader);

    /**
     * Undoes attach(): removes the loader as key, mouse and mouse motion listener.
     */
    void detach(ResourceLoader2 loader);
}
