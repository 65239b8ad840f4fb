package neat.system;

/**
 * A loaded piece of data: its own copy of the bytes, and their length.
 * ResourceLoader releases chunks that its tables still hold, so a released
 * chunk keeps its bytes and is never handed out again.
 */
public class ByteChunk
{
    private final byte[] data;

    private ByteChunk(byte[] data)
    {
        this.data = data;
    }

    public static ByteChunk copyOf(byte[] source, int offset, int length)
    {
        // The chunk owns a fresh array, so later changes to the source don't reach it.
        byte[] data = new byte[length];
        // An offset or length past the source throws here, before any chunk is made.
        System.arraycopy(source, offset, data, 0, length);
        return new ByteChunk(data);
    }

    public byte[] bytes()
    {
        return data;
    }

    public byte[] getBytes()
    {
        return bytes();
    }

    public int length()
    {
        return data.length;
    }

    /**
     * Does nothing, so a chunk a table still holds stays usable after release.
     */
    public void release()
    {
    }

    public void recycle()
    {
        release();
    }

    /** Chunks are not pooled, so there is nothing to let go of. */
    public static void clearPool()
    {
    }
}
