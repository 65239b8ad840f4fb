package app.pool;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/*
 * Stand-in for the browser that would host the applet, which is not here: it
 * puts the applet in a window, gives it the current folder as its code and
 * document base, calls init() and start(), and stop() and destroy() when the
 * window closes.
 */
public class Browser implements AppletStub {

    private final URL base;

    private Browser(URL base) {
        this.base = base;
    }

    public static void main(String[] args) throws Exception {
        final PoolApplet applet = new PoolApplet();
        applet.setStub(new Browser(new File(".").getCanonicalFile().toURI().toURL()));
        applet.setPreferredSize(new Dimension(640, 480));
        final Frame frame = new Frame("Pool");
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
    }

    /**
     * Stays true even after stop(), unlike a browser, where the applet goes inactive before
     * stop().
     */
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
