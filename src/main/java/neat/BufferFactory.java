package neat;

/**
 * Makes PooledBytes from other values.
 */
public class BufferFactory
{
    public static PooledBytes valueOf(long value)
    {
        return PooledBytes.fromString(Long.toString(value));
    }

    public static PooledBytes valueOf(boolean value)
    {
        return PooledBytes.fromString(String.valueOf(value));
    }
}
