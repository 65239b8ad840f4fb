package neat;

import neat.system.ObjectPool;
import neat.system.Recyclable;

/**
 * Pooled text: a sequence of chars taken from a pool and given back with
 * recycle(). Equal contents give equal objects, so it serves as a table key.
 */
public class PooledBytes implements Recyclable
{
    private static ObjectPool pool = new ObjectPool(PooledBytes.class);

    private char[] value = new char[0];
    private int count;

    private static PooledBytes obtain(char[] chars, int offset, int length)
    {
        PooledBytes bytes = (PooledBytes) pool.obtain();
        // A pooled array is reused when it is long enough, and chars past count are stale, so
        // every read stops at count.
        if (bytes.value.length < length)
            bytes.value = new char[length];
        System.arraycopy(chars, offset, bytes.value, 0, length);
        bytes.count = length;
        return bytes;
    }

    public static PooledBytes fromString(String text)
    {
        return obtain(text.toCharArray(), 0, text.length());
    }

    public static PooledBytes of(String text)
    {
        return fromString(text);
    }

    /** The text of String.valueOf(object): "null" for null. */
    public static PooledBytes valueOf(Object object)
    {
        return fromString(String.valueOf(object));
    }

    /** The builder's text; with consume the builder goes back to its pool. */
    public static PooledBytes fromBuilder(TextBuilder builder, boolean consume)
    {
        // The text is copied before the builder is recycled, so later use of its buffer cannot
        // change this text.
        PooledBytes bytes = obtain(builder.getBuffer(), builder.getOffset(), builder.getSize());
        if (consume)
            builder.recycle();
        return bytes;
    }

    public static PooledBytes fromBuilder(TextBuilder builder)
    {
        return fromBuilder(builder, false);
    }

    public PooledBytes copy()
    {
        // A new pooled object that the caller owns and recycles; duplicate() and retain() do the
        // same.
        return obtain(value, 0, count);
    }

    public void recycle()
    {
        pool.release(this);
    }

    public PooledBytes duplicate()
    {
        return copy();
    }

    public PooledBytes retain()
    {
        return copy();
    }

    /** The text in lower case. */
    public PooledBytes normalized()
    {
        return fromString(toString().toLowerCase());
    }

    public void release()
    {
        recycle();
    }

    public void dispose()
    {
        recycle();
    }

    public void free()
    {
        recycle();
    }

    public int length()
    {
        return count;
    }

    public char charAt(int index)
    {
        // The array can be longer than count, so the check is against count, not the array.
        if (index < 0 || index >= count)
            throw new StringIndexOutOfBoundsException(index);
        return value[index];
    }

    public int indexOf(PooledBytes text)
    {
        return indexOf(text, 0);
    }

    public int indexOf(PooledBytes text, int from)
    {
        // An empty search text matches at from, clamped to 0, while from is within the text.
        for (int i = Math.max(from, 0); i + text.count <= count; i++) {
            int j = 0;
            while (j < text.count && value[i + j] == text.value[j])
                j++;
            if (j == text.count)
                return i;
        }
        return -1;
    }

    public int indexOf(char c)
    {
        return indexOf(c, 0);
    }

    public int indexOf(int c, int from)
    {
        for (int i = Math.max(from, 0); i < count; i++)
            if (value[i] == c)
                return i;
        return -1;
    }

    public int lastIndexOf(char c)
    {
        return lastIndexOf(c, count - 1);
    }

    public int lastIndexOf(char c, int from)
    {
        for (int i = Math.min(from, count - 1); i >= 0; i--)
            if (value[i] == c)
                return i;
        return -1;
    }

    /** Whether the name carries the attribute text. */
    public boolean hasAttribute(PooledBytes attribute)
    {
        return indexOf(attribute) >= 0;
    }

    public boolean endsWith(PooledBytes suffix)
    {
        // Only one start position fits, so this is an exact tail match; an empty suffix always
        // matches.
        return suffix.count <= count && indexOf(suffix, count - suffix.count) >= 0;
    }

    public PooledBytes substring(int begin)
    {
        return substring(begin, count);
    }

    public PooledBytes substring(int begin, int end)
    {
        if (begin < 0 || end > count || begin > end)
            throw new StringIndexOutOfBoundsException(begin);
        return obtain(value, begin, end - begin);
    }

    public void getChars(int begin, int end, char[] destination, int destinationBegin)
    {
        System.arraycopy(value, begin, destination, destinationBegin, end - begin);
    }

    /** Copies the low byte of each char; returns the number of bytes copied. */
    public int getBytes(int begin, int end, byte[] destination, int destinationBegin)
    {
        // Chars above 0xFF lose their high bits: 'é' (0xE9) stays 0xE9, while '€' (0x20AC) gives
        // 0xAC.
        for (int i = begin; i < end; i++)
            destination[destinationBegin++] = (byte) value[i];
        return end - begin;
    }

    public boolean equals(Object other)
    {
        // A String with the same text is not equal.
        if (!(other instanceof PooledBytes))
            return false;
        PooledBytes bytes = (PooledBytes) other;
        if (bytes.count != count)
            return false;
        // Only the first count chars are compared; stale chars beyond them are ignored.
        for (int i = 0; i < count; i++)
            if (bytes.value[i] != value[i])
                return false;
        return true;
    }

    public int hashCode()
    {
        int hash = 0;
        // Same formula as String.hashCode(), so "ab" hashes to 97*31+98 = 3105 either way.
        for (int i = 0; i < count; i++)
            hash = 31 * hash + value[i];
        return hash;
    }

    public String toString()
    {
        return new String(value, 0, count);
    }
}
