package neat.system;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import neat.PooledBytes;
import neat.PooledHashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tests share one loader through getInstance, so every test releases its loader when done.
 */
public class ResourceLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Checks that the load ended well, with exactly one entry under the requested name. It then
     * recycles the entries and releases the loader, so no test leaves them held.
     */
    private static String load(ResourceLoader loader, String name)
    {
        assertTrue(loader.isFinished());
        assertFalse(loader.hasFailed());
        assertEquals(100, loader.getProgress());
        PooledHashtable entries = loader.takeEntries();
        assertEquals(1, entries.size());
        String text = new String(((ByteChunk) entries.get(PooledBytes.of(name))).bytes());
        entries.recycle();
        loader.release();
        return text;
    }

    /** The files this process holds open, one a line (Linux). */
    private static String openFiles() throws IOException
    {
        StringBuilder names = new StringBuilder();
        // Works only on Linux. The stream's own descriptor is listed too.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds)
                try { names.append(Files.readSymbolicLink(fd)).append('\n'); } catch (IOException e) {}
        }
        return names.toString();
    }

    @Test
    public void loadsFromClassPathUrlAndFile() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
        // With true the load is done by the time start returns, as load() asserts. The sixth
        // argument is a base URL and the seventh a folder prefix.
        loader.start(PooledBytes.of("neat/system/sample.txt"), true, false, false, null, null, null);
        assertEquals("class path bytes\n", load(loader, "neat/system/sample.txt"));

        Files.write(new File(folder.getRoot(), "remote.bin").toPath(), "url bytes".getBytes());
        URL base = folder.getRoot().toURI().toURL();
        loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("remote.bin"), true, false, false, null, base, null);
        assertEquals("url bytes", load(loader, "remote.bin"));

        Files.write(new File(folder.getRoot(), "local.bin").toPath(), "file bytes".getBytes());
        loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("local.bin"), true, false, false, null, null,
                     PooledBytes.of(folder.getRoot().getPath() + File.separator));
        assertEquals("file bytes", load(loader, "local.bin"));

        // None of the three files may still be open once its load is over.
        String open = openFiles();
        assertFalse(open, open.contains("sample.txt") || open.contains("remote.bin") || open.contains("local.bin"));
    }

    @Test
    public void loadsInAWorker() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("neat/system/sample.txt"), false, false, false, null, null, null);
        // Waits at most 200 × 10 ms = 2 s; a slower load fails the isFinished assertion in load().
        for (int tries = 0; tries < 200 && !loader.isFinished(); tries++)
            Thread.sleep(10);
        assertEquals("class path bytes\n", load(loader, "neat/system/sample.txt"));
    }

    @Test
    public void aMissingResourceFails() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("missing.bin"), true, false, false, null, folder.getRoot().toURI().toURL(), null);
        // A failed load is not finished and has no entries, yet it must still be released.
        assertFalse(loader.isFinished());
        assertTrue(loader.hasFailed());
        assertTrue(loader.takeEntries().isEmpty());
        loader.release();
    }
}
