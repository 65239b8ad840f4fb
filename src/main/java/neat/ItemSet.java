package neat;

/**
 * An ordered set of items.
 */
public class ItemSet extends Queue
{
}
