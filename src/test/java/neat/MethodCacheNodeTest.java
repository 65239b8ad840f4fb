package neat;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodCacheNodeTest
{
    @Test
    public void cachesOneEntryPerSignature()
    {
        MethodCacheNode root = MethodCacheNode.obtain();
        PooledBytes name = PooledBytes.fromString("valueOf");
        MethodEntry first = root.lookup(String.class, name, new Class[] {int.class, long.class}, 1);
        assertSame(first, root.lookup(String.class, name, new Class[] {int.class}, 1));
        MethodEntry other = root.lookup(String.class, name, new Class[] {long.class}, 1);
        assertNotSame(first, other);
        assertNotSame(first, root.lookup(String.class, name, new Class[] {int.class, long.class}, 2));
        root.recycle();
    }
}
