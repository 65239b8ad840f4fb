package neat;

/**
 * Numbers read from pooled text.
 */
public class Numbers
{
    /** The decimal number that the whole text is; throws NumberFormatException otherwise. */
    public static int parseInt(PooledBytes text)
    {
        // A leading sign is accepted; a value beyond int range throws as well.
        return Integer.parseInt(text.toString());
    }
}
