/*
 * Implements a chained hash table whose instances and HashEntry nodes are pooled. A tracker queue
 * is kept in step with the stored keys by put, remove and clearEntries, and it is handed to each
 * TableIterator. Buckets are chosen by the sign-cleared key hash modulo the table length, and the
 * table grows to 2n+1 buckets once count reaches threshold. The obtain methods size the table,
 * reset supplies the tracker, and dispose frees the entries and the tracker. Values can never be
 * null, so a null result from putEntry or removeEntry means the key was absent.
 */
package neat;

import neat.system.ObjectPool;
import neat.system.Recyclable;

public class PooledHashtable extends Poolable {

    private static ObjectPool pool;

    private static Class poolElementClass;

    private static String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), decode(""), };
        pool = new ObjectPool(PooledHashtable.class);
    }

    // Undoes the XOR masking of the string constants with a five-value repeating key.
    private static String decode(String masked) {
        char[] k = masked.toCharArray();
        for (int i = 0; i < k.length; i++)
            k[i] ^= ((i % 5) == 0 ? 77 : ((i % 5) == 1 ? 21 : ((i % 5) == 2 ? 96 : ((i % 5) == 3 ? 35 : 83))));
        return new String(k).intern();
    }

    /**
     * Fraction of the bucket count that count may reach before a new key causes a rehash;
     * readObject also uses it to size the rebuilt table.
     */
    private float loadFactor;

    /**
     * Entry count at which the next new key triggers rehash, computed as (int)(buckets *
     * loadFactor) by initTable and rehash.
     */
    private int threshold;

    // Records the stored keys and the open iterators.
    private Queue tracker;

    /**
     * Bucket heads, with each chain linked through HashEntry.next. The field is transient because
     * writeObject and readObject stream the key/value pairs themselves.
     */
    private transient HashEntry table[] = null;
    private transient int count;

    public MapIterator iterator() {
        TableIterator keys;
        // Each iterator is also recorded in tracker; clearAll and hashCode recycle theirs when
        // finished.
        keys = TableIterator.obtain(this, tracker);

        tracker.add(keys);

        return keys;
    }

    public Object put(Object key, Object value) {
        Object result;

        result = putEntry(key, value);

        // A null result means the key was new, since a replaced key returns its non-null old
        // value. tracker therefore gains each key once, and replacing a value leaves it unchanged.
        if (result == null)
            tracker.add(key);

        return result;
    }

    public Object remove(Object key) {
        Object result;

        result = removeEntry(key);

        // tracker is updated with the caller's key, which equals the stored key but need not be
        // the same instance.
        if (result != null)
            tracker.remove(key);

        return result;
    }

    public Object removeByKey(Object key) {
        Object k;
        Object v;

        // Looking up the stored key first means the exact instance held by the table is removed
        // from tracker and recycled. The value is returned to the caller without being recycled.
        k = findStoredKey(key);
        if (k == null)
            return null;

        v = removeEntry(k);
        if (v == null)
            return null;

        tracker.remove(k);
        if (k instanceof Recyclable)
            ((Recyclable) k).recycle();

        return v;
    }

    public boolean removeIfPresent(Object key) {
        Object k;
        Object v;

        k = findStoredKey(key);
        if (k == null)
            return false;

        v = removeEntry(k);
        if (v == null)
            return false;

        tracker.remove(k);
        // Both the value and the key are recycled here, so only a success flag is returned.
        if (v instanceof Recyclable)
            ((Recyclable) v).recycle();
        if (k instanceof Recyclable)
            ((Recyclable) k).recycle();

        return true;
    }

    public void clearAll() {
        MapIterator keys;

        for (keys = iterator(); keys.hasNext(); ) {
            Object v;
            Object k;

            // The value is read while its key is still unrecycled. clearEntries afterwards drops
            // any entries the loop left behind.
            k = keys.next();
            v = get(k);
            if (v instanceof Recyclable)
                ((Recyclable) v).recycle();
            if (keys.canRemove())
                keys.remove();
            if (k instanceof Recyclable)
                ((Recyclable) k).recycle();
        }
        keys.recycle();

        clearEntries();
    }

    public void clearKeys() {
        MapIterator keys;

        for (keys = iterator(); keys.hasNext(); ) {
            Object k;
            k = keys.next();
            // Only keys are recycled here; values are left to their owners before clearEntries
            // empties the table.
            keys.remove();
            if (k instanceof Recyclable)
                ((Recyclable) k).recycle();
        }
        keys.recycle();

        clearEntries();
    }

    public static PooledHashtable obtain() {
        PooledHashtable ph;

        ph = (PooledHashtable) pool.obtain();
        // Default sizing is 101 buckets at load 0.75, giving a threshold of 75, so the 76th new
        // key rehashes to 203 buckets.
        ph.initDefault();
        return ph;
    }

    public static PooledHashtable obtainWithCapacity(int size) {
        PooledHashtable ph;

        ph = (PooledHashtable) pool.obtain();
        ph.initTable(size, (float) 0.75);
        return ph;
    }

    public static PooledHashtable obtainWithLoadFactor(int size, float load) {
        PooledHashtable ph;

        ph = (PooledHashtable) pool.obtain();
        ph.initTable(size, load);
        return ph;
    }

    public void recycle() {
        pool.release(this);
    }

    public void reset() {
        super.reset();
        // tracker is created here and recycled in dispose, so the two calls pair up across each
        // pooled use.
        tracker = Queue.obtain();
    }

    public void dispose() {
        super.dispose();
        // clearEntries recycles only the HashEntry nodes, not keys or values, and it empties
        // tracker before tracker itself is recycled.
        clearEntries();
        tracker.recycle();
        tracker = null;
    }

    private void initTable(int size, float load) {
        if (size < 0)
            throw new IllegalArgumentException(new StringBuffer(strings[0]).append(size).toString());
        if (load <= 0)
            throw new IllegalArgumentException(new StringBuffer(strings[1]).append(load).toString());

        // A zero size becomes one bucket. The threshold is then (int)(1 * 0.75) = 0, so the first
        // put rehashes to 3 buckets.
        if (size == 0)
            size = 1;

        loadFactor = load;

        // An existing table is reused when it is already large enough.
        if (table == null)
            table = new HashEntry[size];
        else if (table.length < size)
            table = new HashEntry[size];
        else
            size = table.length;

        // When the old table is kept, size takes its length: a 101-bucket table asked for 50 keeps
        // 101 buckets and a threshold of 75. A reused table is not emptied here.
        threshold = (int) (size * load);
    }

    private void initDefault() {
        initTable(101, (float) 0.75);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public Object getKeyForValue(Object v) {
        HashEntry tab[];
        int i;

        // Scans every chain from the last bucket down and returns the first key whose value equals
        // v, so with duplicate values the bucket order decides which key is found. A null v
        // returns null.
        if (v == null)
            return null;

        tab = table;
        for (i = tab.length; i-- > 0; )
            for (HashEntry e = tab[i]; e != null; e = e.next)
                if (e.value.equals(v))
                    return e.key;

        return null;
    }

    public boolean containsValue(Object value) {
        HashEntry tab[];
        int i;

        // Unlike getKeyForValue, a null value throws here.
        if (value == null)
            throw new NullPointerException();

        tab = table;
        for (i = tab.length; i-- > 0; )
            for (HashEntry e = tab[i]; e != null; e = e.next)
                if (e.value.equals(value)) {
                    return true;
                }

        return false;
    }

    public boolean containsKey(Object key) {
        return findEntry(key) != null;
    }

    public Object get(Object key) {
        HashEntry e;

        e = findEntry(key);
        if (e != null)
            return e.value;

        return null;
    }

    protected void rehash() {
        int oldCapacity = table.length;
        HashEntry oldTable[] = table;

        // Capacity grows to 2n+1 and stays odd: 101 becomes 203, with a threshold of (int)(203 *
        // 0.75) = 152.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newTable[] = new HashEntry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity; i-- > 0; ) {
            for (HashEntry old = oldTable[i]; old != null; ) {
                HashEntry e = old;
                old = old.next;

                // Existing HashEntry objects are relinked rather than recreated, each one pushed
                // onto the head of its new chain.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    private HashEntry findEntry(Object key) {
        HashEntry tab[];
        int hash;
        int index;

        tab = table;
        hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative: a hash of -5 becomes 2147483643,
        // which modulo 101 gives bucket 29. A null key throws NullPointerException from hashCode.
        index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashEntry e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash) {
                // The stored hash is compared first, so the identity test and equals run only for
                // matching hashes.
                if (e.key == key)
                    return e;
                else if (e.key.equals(key))
                    return e;
            }
        }

        return null;
    }

    private Object findStoredKey(Object key) {
        HashEntry e;

        e = findEntry(key);
        if (e == null)
            return null;

        return e.key;
    }

    Object putEntry(Object key, Object value) {
        HashEntry tab[];
        int hash;
        int index;

        if (value == null)
            throw new NullPointerException();

        tab = table;
        hash = key.hashCode();
        index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashEntry e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash) {

                if ((e.key == key) || (e.key.equals(key))) {
                    Object old = e.value;
                    e.value = value;

                    return old;
                }
            }
        }

        // Growth is checked only for a new key, before it is inserted. The index must then be
        // recomputed because the bucket count has changed.
        if (count >= threshold) {
            rehash();

            tab = table;
            index = (hash & 0x7FFFFFFF) % tab.length;
        }

        tab[index] = HashEntry.create(hash, key, value, tab[index]);
        count++;

        return null;
    }

    Object removeEntry(Object key) {
        HashEntry tab[];
        int hash;
        int index;

        tab = table;
        hash = key.hashCode();
        index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashEntry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == hash) {

                if ((e.key == key) || (e.key.equals(key))) {
                    if (prev != null)
                        prev.next = e.next;
                    else
                        tab[index] = e.next;

                    count--;
                    Object oldValue = e.value;
                    // The chain is relinked and the value read before the entry goes back to its
                    // pool.
                    e.recycle();

                    return oldValue;
                }
            }
        }

        return null;
    }

    public void clearEntries() {
        HashEntry tab[];
        int i;

        tab = table;
        for (i = tab.length; --i >= 0; ) {
            HashEntry e;

            // Each pass unlinks the chain head before recycling it, so the loop re-reads tab[i]
            // instead of following e.next.
            for (e = tab[i]; e != null; e = tab[i]) {
                tab[i] = e.next;
                e.recycle();
            }
        }
        count = 0;

        // tracker is emptied along with the table, so the two stay in step.
        tracker.clear();
    }

    public String toString() {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        return buf.toString();
    }

    /**
     * Equality is identity only. hashCode sums the hash codes of the keys the iterator yields, so
     * identical tables agree on it.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;

        return false;
    }

    public int hashCode() {
        int hashCode = 0;
        MapIterator ii = iterator();
        while (ii.hasNext()) {
            hashCode += ii.next().hashCode();
        }
        ii.recycle();
        return hashCode;
    }

    private void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
        s.defaultWriteObject();

        // Stream layout is the bucket count, the entry count, then each key and value, walking the
        // buckets from last to first and each chain from its head.
        s.writeInt(table.length);
        s.writeInt(count);

        for (int index = table.length - 1; index >= 0; index--) {
            HashEntry entry = table[index];

            while (entry != null) {
                s.writeObject(entry.key);
                s.writeObject(entry.value);
                entry = entry.next;
            }
        }
    }

    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        s.defaultReadObject();

        int numBuckets = s.readInt();
        int size = s.readInt();

        // Sizes the new table from the entry count. At load 0.75, 100 entries give 75 + 5 + 3 =
        // 83, while 4 entries give 3 + 0 + 3 = 6, which is made odd as 5. The result is capped at
        // the written bucket count.
        int capacity = (int) (size * loadFactor) + (size / 20) + 3;
        if (capacity > size && (capacity & 1) == 0)
            capacity--;
        if (numBuckets > 0 && capacity > numBuckets)
            capacity = numBuckets;
        table = new HashEntry[capacity];

        // loadFactor, threshold and tracker come back from defaultReadObject. Entries are
        // reinserted through putEntry, which rehashes against the restored threshold and does not
        // touch tracker.
        count = 0;

        while (size > 0) {
            Object key = s.readObject();
            Object value = s.readObject();
            putEntry(key, value);
            size--;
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
