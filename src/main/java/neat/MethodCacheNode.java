/*
 * Caches MethodEntry objects in a tree keyed by argument-type sequences. Each node maps one Class
 * to a child node, so the node reached after walking a call's argument types holds the entry for
 * that sequence. lookup creates any missing nodes along the way and builds the entry only on first
 * use. Nodes and their child tables come from object pools: reset gives a node its children table,
 * and dispose returns that table and the entry to their pools. Java serialization is refused in
 * both directions.
 */
package neat;

import java.io.NotSerializableException;
import neat.system.Loadable;
import neat.system.ObjectPool;

public class MethodCacheNode implements Loadable {

    private static ObjectPool pool;

    private static Class nodeClass;

    private static Class notSerializableClass;

    private static String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), };
        pool = new ObjectPool(MethodCacheNode.class);
    }

    // Undoes the XOR masking of the string constants with a five-value repeating key.
    private static String decode(String masked) {
        char[] m = masked.toCharArray();
        for (int j = 0; j < m.length; j++)
            m[j] ^= ((j % 5) == 0 ? 125 : ((j % 5) == 1 ? 101 : ((j % 5) == 2 ? 65 : ((j % 5) == 3 ? 96 : 4))));
        return new String(m).intern();
    }

    /**
     * The Class under which this node is stored in its parent's children table; set only when
     * lookup creates the node.
     */
    private Class keyClass = null;
    private PooledHashtable children = null;
    private MethodEntry handler = null;

    // Walks (and extends) the tree one level per argument type; the node reached caches the entry.
    public MethodEntry lookup(Class cls, PooledBytes name, Class types[],
                       int count) {
        MethodCacheNode parent;

        parent = this;

        // Example: types {String, Integer} with count 2 goes from this node to its child for
        // String, then to that node's child for Integer, creating either node if absent. A count
        // of 0 stops at this node itself. count must not exceed types.length, and every node on
        // the path needs a non-null children table.
        for (int i = 0; i < count; i++) {
            Class t;
            MethodCacheNode node;

            t = types[i];
            node = (MethodCacheNode) parent.children.get(t);
            if (node == null) {
                node = obtain();
                node.keyClass = t;

                parent.children.put(t, node);
            }
            parent = node;
        }

        // The cache key is the type sequence alone: cls and name reach MethodEntry.create only
        // when the entry is first built, and later lookups with the same types return that entry.
        if (parent.handler == null)
            parent.handler = MethodEntry.create(cls, name,
                    types, count);

        return parent.handler;
    }

    private void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
        // Both serializing and deserializing fail with NotSerializableException naming the class
        // loaded from strings[0]; that class is cached after the first load.
        throw new NotSerializableException((notSerializableClass != null ? notSerializableClass : (notSerializableClass = loadClass(strings[0]))).getName());
    }

    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        throw new NotSerializableException((notSerializableClass != null ? notSerializableClass : (notSerializableClass = loadClass(strings[0]))).getName());
    }

    public static MethodCacheNode obtain() {
        return (MethodCacheNode) pool.obtain();
    }

    public void recycle() {
        pool.release(this);
    }

    public void reset() {
        // lookup reads children without a null check, so a pooled node can walk or extend the tree
        // only after this call.
        children = PooledHashtable.obtain();
    }

    public void dispose() {
        keyClass = null;

        // clearAll recycles any Recyclable children before the table itself goes back to its pool;
        // the cached entry is recycled as well.
        children.clearAll();
        children.recycle();
        children = null;

        if (handler != null) {
            handler.recycle();
            handler = null;
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
