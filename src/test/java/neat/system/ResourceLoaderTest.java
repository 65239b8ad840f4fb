package neat.system;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import neat.PooledBytes;
import neat.PooledHashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    @Test
    public void loadsFromClassPathUrlAndFile() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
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
    }

    @Test
    public void loadsInAWorker() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("neat/system/sample.txt"), false, false, false, null, null, null);
        for (int tries = 0; tries < 200 && !loader.isFinished(); tries++)
            Thread.sleep(10);
        assertEquals("class path bytes\n", load(loader, "neat/system/sample.txt"));
    }

    @Test
    public void aMissingResourceEndsEmpty() throws Exception
    {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.start(PooledBytes.of("missing.bin"), true, false, false, null, folder.getRoot().toURI().toURL(), null);
        assertTrue(loader.isFinished());
        assertFalse(loader.hasFailed());
        assertTrue(loader.takeEntries().isEmpty());
        loader.release();
    }
}
