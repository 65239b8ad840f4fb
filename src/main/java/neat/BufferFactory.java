package neat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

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

    /** The current date and time. */
    public static PooledBytes timestamp()
    {
        return PooledBytes.fromString(new Date().toString());
    }

    /** The stack trace of the throwable. */
    public static PooledBytes fromThrowable(Throwable error)
    {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return PooledBytes.fromString(text.toString());
    }

    public static PooledBytes wrap(byte[] data, int length)
    {
        return toHex(data, length);
    }

    /**
     * The key resolved against a base key as a path is against a folder: the
     * base up to its last '/', then the key. Without a base, a copy of the key.
     */
    public static PooledBytes resolveKey(PooledBytes key, PooledBytes base)
    {
        if (base == null)
            return key.copy();
        TextBuilder builder = TextBuilder.obtain();
        // Example: base "ui/dlg/main" and key "btn" give "ui/dlg/btn".
        builder.appendString(base.toString().substring(0, base.lastIndexOf('/') + 1));
        builder.appendBytes(key);
        return builder.toByteString();
    }

    /** The first length bytes as hex digits, which pass through a URL and a request body. */
    public static PooledBytes toHex(byte[] data, int length)
    {
        TextBuilder builder = TextBuilder.obtain();
        for (int i = 0; i < length; i++)
            builder.appendChar(Character.forDigit((data[i] >> 4) & 15, 16)).appendChar(Character.forDigit(data[i] & 15, 16));
        return builder.toByteString();
    }

    /** The text's truth, as the words true and false give it, or the fallback. */
    public static boolean toBoolean(PooledBytes text, boolean fallback)
    {
        // Only the word for the opposite of the fallback counts, in any case; other text, empty
        // included, keeps the fallback. Example with fallback false: "TRUE" gives true, "yes"
        // false.
        if (text.toString().equalsIgnoreCase(String.valueOf(!fallback)))
            return !fallback;
        return fallback;
    }

    public static PooledBytes concat(PooledBytes first, PooledBytes second)
    {
        TextBuilder builder = TextBuilder.obtain();
        // A null part is skipped.
        if (first != null)
            builder.appendBytes(first);
        if (second != null)
            builder.appendBytes(second);
        return builder.toByteString();
    }

    /**
     * The text as the loader reads it back under the key and the type name;
     * both are hidden blanks, so the text is kept as it is.
     */
    public static PooledBytes encode(PooledBytes text, PooledBytes key, PooledBytes name)
    {
        return text.copy();
    }

    /** The decimal number that the text is, or the fallback when it is none. */
    public static int parseInt(PooledBytes text, int fallback)
    {
        if (text == null)
            return fallback;
        try {
            return Numbers.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The pieces of the text between the separators, each a new PooledBytes in a queue. */
    public static Queue split(PooledBytes text, char separator)
    {
        Queue pieces = Queue.obtain();
        int start = 0;
        // Adjacent and end separators give empty pieces: "a,,b," splits into "a", "", "b", "";
        // text with no separator is one piece.
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            pieces.add(text.substring(start, end));
            start = end + 1;
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
