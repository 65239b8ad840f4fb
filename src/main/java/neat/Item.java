package neat;

import neat.system.ObjectPool;

/**
 * A pooled entry of an item set: it hands out the command it carries.
 */
public class Item
{
    private static ObjectPool pool = new ObjectPool(Item.class);

    private Command command;

    public static Item obtain(Command command)
    {
        Item item = (Item) pool.obtain();
        item.command = command;
        return item;
    }

    public void recycle()
    {
        // The pooled item must not keep a command reachable.
        command = null;
        pool.release(this);
    }

    /** The command, or null; the caller owns it from then on. */
    public Command getCommand()
    {
        // Clearing the field hands ownership over; a second call gives null.
        Command taken = command;
        command = null;
        return taken;
    }
}
