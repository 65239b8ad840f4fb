package neat.system;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import neat.PooledBytes;

/*
 * Stand-in for the browser that would host the applet, which is not here:
 * it shows no documents, it records each one it is asked to show.
 */
public class DocumentHost {

    /** One document asked for: its URL and window target. */
    public static class Shown {
        public final URL url;
        public final String target;

        Shown(URL url, String target) {
            this.url = url;
            this.target = target;
        }
    }

    private final URL documentBase;
    private final List<Shown> shown = new ArrayList<Shown>();

    public DocumentHost(URL documentBase) {
        this.documentBase = documentBase;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public synchronized void openUrl(URL url, PooledBytes target) {
        shown.add(new Shown(url, target.toString()));
    }

    public synchronized List<Shown> getShown() {
        return new ArrayList<Shown>(shown);
    }

    /** The page the applet is on: its document base. */
    public PooledBytes fetchDocument() {
        return PooledBytes.fromString(documentBase.toExternalForm());
    }
}
