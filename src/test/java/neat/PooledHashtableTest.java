package neat;

import static org.junit.Assert.*;

import neat.system.Recyclable;
import org.junit.Test;

public class PooledHashtableTest
{
    static class Value implements Recyclable
    {
        int recycled;

        public void recycle()
        {
            recycled++;
        }
    }

    @Test
    public void storesRemovesAndGrows()
    {
        PooledHashtable table = PooledHashtable.obtainWithCapacity(3);
        for (int i = 0; i < 300; i++)
            assertNull(table.put(PooledBytes.fromString("k" + i), "v" + i));
        assertEquals(300, table.size());
        for (int i = 0; i < 300; i++)
            assertEquals("v" + i, table.get(PooledBytes.fromString("k" + i)));
        assertTrue(table.containsKey(PooledBytes.fromString("k7")));
        assertTrue(table.containsValue("v7"));
        assertEquals("v1", table.put(PooledBytes.fromString("k1"), "X"));
        assertEquals(PooledBytes.fromString("k1"), table.getKeyForValue("X"));

        assertEquals("v2", table.remove(PooledBytes.fromString("k2")));
        assertNull(table.get(PooledBytes.fromString("k2")));
        assertEquals(299, table.size());
        table.recycle();
    }

    @Test
    public void removalsRecycleWhatTheySay()
    {
        PooledHashtable table = PooledHashtable.obtain();
        Value kept = new Value();
        Value dropped = new Value();
        table.put(PooledBytes.fromString("a"), kept);
        table.put(PooledBytes.fromString("b"), dropped);

        assertSame(kept, table.removeByKey(PooledBytes.fromString("a")));
        assertEquals(0, kept.recycled);
        assertTrue(table.removeIfPresent(PooledBytes.fromString("b")));
        assertEquals(1, dropped.recycled);
        assertFalse(table.removeIfPresent(PooledBytes.fromString("b")));
        assertTrue(table.isEmpty());
        table.recycle();
    }

    @Test
    public void iteratesWhileRemovingAndClears()
    {
        PooledHashtable table = PooledHashtable.obtain();
        Value[] values = new Value[10];
        for (int i = 0; i < 10; i++)
            table.put(PooledBytes.fromString("k" + i), values[i] = new Value());

        MapIterator outer = table.iterator();
        int seen = 0;
        while (outer.hasNext()) {
            PooledBytes key = (PooledBytes) outer.next();
            seen++;
            if (seen % 2 == 0)
                table.removeIfPresent(key);
            else if (seen == 3)
                outer.remove();
        }
        outer.recycle();
        assertEquals(10, seen);
        assertEquals(4, table.size());

        MapIterator first = table.iterator();
        MapIterator second = table.iterator();
        int keys = 0;
        while (second.hasNext())
            assertTrue(second.next() instanceof PooledBytes && ++keys > 0);
        assertEquals(4, keys);
        second.recycle();
        first.recycle();

        table.clearAll();
        assertEquals(0, table.size());
        int recycled = 0;
        for (Value value : values)
            recycled += value.recycled;
        assertEquals(9, recycled);
        table.recycle();
    }
}
