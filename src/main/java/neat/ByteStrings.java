package neat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Helpers on PooledBytes text.
 */
public class ByteStrings
{
    /** The text in lower case. */
    public static PooledBytes normalize(PooledBytes text)
    {
        return text.normalized();
    }

    /** The name resolved against the base key, as a new PooledBytes. */
    public static PooledBytes resolve(PooledBytes name, PooledBytes base)
    {
        return BufferFactory.resolveKey(name, base);
    }

    /**
     * Gives the error's toString(), or "null" for a null error.
     */
    public static String describe(Throwable error)
    {
        return String.valueOf(error);
    }

    /** The bytes of the local file at the path, or null when it can't be read. */
    public static byte[] readFile(PooledBytes path)
    {
        // Any IOException or RuntimeException, such as a malformed path, gives null instead of a
        // throw.
        try {
            return Files.readAllBytes(Paths.get(path.toString()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
