package neat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import neat.system.ObjectPool;

/**
 * A pooled one-way digest: transform() turns bytes into a fixed-size key.
 */
public class BlockCipher
{
    private static ObjectPool pool = new ObjectPool(BlockCipher.class);

    private final MessageDigest digest;

    public BlockCipher()
    {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 must be present on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static BlockCipher obtain()
    {
        return (BlockCipher) pool.obtain();
    }

    public void recycle()
    {
        pool.release(this);
    }

    public void release()
    {
        recycle();
    }

    public byte[] transform(byte[] data)
    {
        return transform(data, data.length);
    }

    /** The digest of data[0..length). */
    public byte[] transform(byte[] data, int length)
    {
        // A pooled instance is reused, so state from an earlier update is cleared first.
        digest.reset();
        digest.update(data, 0, length);
        return digest.digest();
    }
}
