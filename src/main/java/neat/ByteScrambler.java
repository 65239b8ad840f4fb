package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;

/*
 * Block encryptor, keyed with a PooledBytes instance; no restrictions on the data.
 */
public class ByteScrambler implements Loadable
{
    private static ObjectPool pool;

    /* key buffer, always allocated */
    private byte[] buffer = new byte[32];
    private BlockCipher digest = null;
    private int blockSize = -1;

    /* per block work arrays, grown by setBlockSize */
    private byte[] work = null;
    private int[] lookup = null, perm = null;

    /* allocated on setup, possibly reused */
    private int[] keys = new int[0];
    private int keyLength = 0;

    private static final PooledBytes zeroBlock;

    /**
     * Set the block size, reallocating the work arrays if it grows.
     *
     * @param   newBlockSize    new block size
     */
    private void setBlockSize(int newBlockSize)
    {
        if (newBlockSize > blockSize) {
            work = new byte[newBlockSize];
            lookup = new int[newBlockSize];
            perm = new int[newBlockSize];
        }

        blockSize = newBlockSize;
    }

    /**
     * Derive the message key from the given text.
     *
     * @param   key         source text
     * @return  key         message key
     */
    private byte[] deriveKey(PooledBytes key)
    {
        /* fill buffer with key followed by the constant block */
        TextBuilder buf = TextBuilder.obtain();
        buf.appendBytes(key);
        buf.appendBytes(zeroBlock);
        PooledBytes text = buf.toByteString();

        int len = text.length();
        if (len > buffer.length) len = buffer.length;
        len = text.getBytes(0, len, buffer, 0);
        for (int i = len; i < buffer.length; i++)  {
            buffer[i] = 0;
        }
        text.recycle();

        /* transform the result to obtain the key */
        return digest.transform(buffer, buffer.length);
    }

    /**
     * Padded length of an array of length; an empty array still takes one block
     *
     * @param   data      data
     * @param   length    length
     * @return int        length of encrypted package
     */
    public int paddedLength(byte[] data, int length)
    {
        if (length == 0) return 4 + blockSize;
        return 4 + length + blockSize - 1 - (length + blockSize - 1) % blockSize;
    }

    /**
     * Encrypts using key specified by the string of given length. The output array
     * should be as long as returned by paddedLength(data, length).
     *
     * @param   key         string to use for encryption key
     * @param   data         data to encrypt (pad as appropriate)
     * @param   length      length of data to encrypt
     * @param   result      output array
     * @return  true on success, false on failure
     */
    public boolean encrypt(PooledBytes key, byte[] data, int length, byte[] result)
    {
        return encryptBlocks(deriveKey(key), data, length, result);
    }

    /**
     * Encrypt using derived key
     * @param   key         key
     * @param   data         data to encrypt
     * @param   length      length of data to encrypt
     * @param   result      result array: where the encrypted data is stored
     * @return  boolean
     */
    public boolean encryptBlocks(byte[] key, byte[] data, int length, byte[] result)
    {
        if (result.length < paddedLength(data, length))
            return false;

        result[0] = (byte)((length >> 24) & 0xff);
        result[1] = (byte)((length >> 16) & 0xff);
        result[2] = (byte)((length >>  8) & 0xff);
        result[3] = (byte)((length) & 0xff);

        /* set up blocks with key & shuffling */
        setup(key);

        int offset = 0;
        do {
            int max = blockSize;
            if (offset + max > length) max = length - offset;
            System.arraycopy(data, offset, work, 0, max);
            if (max != blockSize) {
                for (int i = max; i < blockSize; i++) {
                    int r = (int)(Math.random() * length); // get some form of pseudorandom data
                    if (r < 0) r=0;
                    if (r >= data.length) r = length - 1;
                    work[i] = r < 0 ? 0 : data[r];
                }
            }
            mix();
            System.arraycopy(work, 0, result, offset + 4, blockSize);
            offset += blockSize;
        } while (offset < length);
        return true;
    }

    /**
     * Get the data length from an encrypted array
     *
     * @param   data      encrypted data
     * @return  data      length, or -1 on failure
     */
    public int readLength(byte[] data)
    {
        /* parse header / doublecheck buffer length */
        if (data.length <= 4)
            return -1;
        int length = 0 + ((data[0] & 0xff) << 24) +
            ((data[1] & 0xff) << 16) +
            ((data[2] & 0xff) << 8) +
            (data[3] & 0xff);
        if (length < 0)
            return -1;
        if (length > data.length - 4 || paddedLength(data, length) > data.length)
            return -1;
        return length;
    }

    /**
     * Decrypts using key specified by the string. The output array should
     * be at least as long as the stored data length.
     *
     * @param   key         string to use for decryption key
     * @param   data         data to decrypt (must include pad as appropriate)
     * @param   result      output buffer of appropriate length
     * @return  true on success, false on failure
     */
    public boolean decrypt(PooledBytes key, byte[] data, byte[] result)
    {
        return decryptBlocks(deriveKey(key), data, result);
    }

    /**
     * Decrypt using derived key
     * @param   key         key
     * @param   data         data to decrypt
     * @param   result      result array: where the decrypted data is stored
     * @return  boolean     true on success, false on failure
     */
    public boolean decryptBlocks(byte[] key, byte[] data, byte[] result)
    {
        /* parse header / doublecheck buffer length */
        int length = readLength(data);
        if (length < 0 || result.length < length)
            return false;

        /* set up blocks with key & shuffling */
        setup(key);

        /* decrypt blocks; stop at permitted length */
        int offset = 0;
        do {
            /* read data */
            System.arraycopy(data, offset + 4, work, 0, blockSize);
            /* mix data */
            mix();
            /* copy data */
            int max = blockSize;
            if (offset + max > length) max = length - offset;
            System.arraycopy(work, 0, result, offset, max);
            offset += blockSize;
        } while (offset < length);

        return true;
    }

    /**
     * Set up blocks
     *
     * @param   data         key
     */
    private void setup(byte data[])
    {
        /* set up keys */
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += 0xff & data[i];
        }

        int value1 = substitute(sum);
        int multiplier = substitute(value1) * sum;
        int mask = substitute(multiplier) % sum;
        int value3 = (value1 + multiplier) * substitute(mask);

        int value2 = ((value1 + value3 * mask + multiplier) & 0x1f) + 0x1f;
        if (keys.length < value2)
            keys = new int[value2];
        keyLength = value2;

        for (int i = 0; i < value2; i++) {
            for (int j = 0; j < data.length; j++) {
                if ((data[j] & 1) != 0) {
                    value1 += substitute(multiplier);
                }
                if ((data[j] & 2) != 0) {
                    multiplier += substitute(value3);
                }
                if ((data[j] & 4) != 0) {
                    mask += substitute(value1);
                }
                if ((data[j] & 8) != 0) {
                    value3 += substitute(mask);
                }
            }

            value1 = ((value1 >> 16) & 0xffff) + (value1 & 0xffff);
            multiplier = ((multiplier >> 16) & 0xffff) + (multiplier & 0xffff);
            mask = ((mask >> 16) & 0xffff) + (mask & 0xffff);
            value3 = ((value3 >> 16) & 0xffff) + (value3 & 0xffff);

            keys[i] = value1 + (multiplier << 1) + (mask >> 1) + value3;
        }

        /* mess up data */
        for (int i = 0; i < blockSize; i++) {
            lookup[i] = -1;
            perm[i] = i;
        }

        for (int i = 0; i < 3 * blockSize; i++) {
            value2 = i + (value1 << 1) + (multiplier << 2) + mask + value3;

            lookup[positiveMod(i, blockSize)] = (value2 + (value2 >> 8) + (value2 >> 16) + (value2 >> 24)) & 0xff;

            value1 += substitute(value3) + data[positiveMod(i, data.length)];
            multiplier += substitute(value1) + value2;
            mask += substitute(multiplier) + data[positiveMod(3 * i, data.length)];
            value3 += substitute(mask) + value2;

            int target = i + (value1<<3) + multiplier + (mask<<1) + (value3>>3);

            int index = positiveMod(i, blockSize);
            int other = positiveMod(target, blockSize);

            int tmp = perm[index];
            perm[index] = perm[other];
            perm[other] = tmp;

            /* update keys */
            int hash = value2 * target + value2 | target;
            keys[positiveMod(i, keyLength)] = (hash & 0xffff) + ((hash >> 16) & 0xffff);
        }
    }

    /**
     * Mix data in tables
     */
    private void mix()
    {
        /* xor data */
        for (int i = 0; i < blockSize; i++) {
            work[i] ^= lookup[i];
            lookup[i] = (lookup[i] + keys[positiveMod(i, keyLength)]) & 0xff;
        }

        for (int i = 0; i < blockSize; i++) {
            int index = i;
            int other = perm[i];
            int tmp = lookup[index];
            lookup[index] = lookup[other];
            lookup[other] = tmp;
        }

        /* update permutation */
        for (int i = 0; i < blockSize; i++) {
            int index = i;
            int other = positiveMod(perm[i] + keys[positiveMod(i, keyLength)], blockSize);

            int tmp = perm[index];
            perm[index] = perm[other];
            perm[other] = tmp;
        }

        /* update keys */
        for (int i = 0; i < keyLength; i++) {
            int value = keys[i];
            int multiplier = substitute(value);
            int mask = substitute(value + multiplier);
            int mixed = (value << 1) + (multiplier << 3) + (mask << 5) + substitute(mask * value);
            keys[i] = (mixed & 0xffff) + ((mixed >> 16) & 0xffff);
        }
    }

    /*
     * Helper functions
     */

    /* % of the absolute value */
    private int positiveMod(int value, int modulus)
    {
        if (value < 0) {
            value = -value;
        }

        return value % modulus;
    }

    private static final int[] table = new int[] {
        182, 137, 43, 19, 183, 169, 212, 13, 83, 44, 225, 142, 119, 35, 17, 8,
        91, 116, 175, 73, 139, 229, 131, 220, 18, 185, 193, 146, 134, 202, 195, 100,
        123, 101, 30, 200, 10, 111, 97, 164, 6, 80, 112, 5, 7, 14, 155, 52,
        186, 15, 162, 145, 120, 58, 177, 88, 154, 42, 208, 102, 213, 2, 51, 48,
        250, 78, 252, 121, 232, 224, 64, 217, 194, 234, 171, 215, 135, 198, 247, 151,
        240, 206, 49, 95, 109, 129, 11, 55, 205, 187, 27, 161, 67, 39, 46, 253,
        122, 211, 28, 166, 74, 4, 76, 113, 254, 241, 105, 37, 0, 180, 173, 239,
        127, 106, 228, 47, 141, 31, 153, 144, 235, 197, 191, 248, 233, 243, 38, 207,
        245, 69, 219, 56, 60, 152, 54, 214, 148, 12, 62, 98, 99, 84, 159, 82,
        179, 86, 128, 132, 181, 22, 81, 221, 236, 210, 115, 57, 94, 117, 172, 244,
        71, 70, 65, 92, 237, 20, 174, 53, 50, 114, 103, 107, 216, 63, 90, 34,
        89, 9, 136, 204, 133, 223, 178, 231, 156, 108, 104, 41, 29, 66, 192, 238,
        26, 1, 61, 150, 158, 36, 32, 160, 227, 87, 16, 45, 167, 188, 184, 196,
        143, 170, 203, 23, 24, 147, 79, 85, 68, 168, 222, 125, 199, 140, 110, 130,
        251, 149, 75, 96, 209, 126, 218, 189, 59, 118, 190, 93, 33, 21, 3, 201,
        246, 157, 255, 163, 124, 242, 165, 176, 40, 226, 230, 25, 72, 77, 249, 138,
    };

    /* Use table to substitute x */
    private int substitute(int x)
    {
        return table[positiveMod(x, table.length)];
    }

    /**
     * Get a pooled instance with the given block size
     */
    public static ByteScrambler create(int blockSize)
    {
        ByteScrambler scrambler = (ByteScrambler)pool.obtain();
        scrambler.setBlockSize(blockSize);
        return scrambler;
    }

    /**
     * Recycle instance
     */
    public void recycle()
    {
        pool.release(this);
    }

    /**
     * Acquire the digest and reset the block size
     */
    public void reset() {
        this.digest = BlockCipher.obtain();
        setBlockSize(0);
    }

    /**
     * Release the digest
     */
    public void dispose() {
        digest.recycle();
        this.digest = null;
        keyLength = 0;
    }

    private static Class cachedClass;
    private static String className = xorToString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /* first decoding step: single characters get an extra XOR */
    private static char[] toXorChars(String s) {
        char[] ca = s.toCharArray();
        int length;
        do {
            length = ca.length;
            if (length != 1) {
                return ca;
            }
        } while (length == 0);
        ca[0] ^= '|';
        return ca;
    }

    /* XOR-decode a constant string in place */
    private static String xorToString(char[] ca) {
        int _caIndex = 0;
        while (_caIndex < ca.length) {
            int key;
            switch (_caIndex % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 124;
                    break;
            }
            ca[_caIndex] ^= key;
            _caIndex++;
        }
        return (new String(ca)).intern();
    }

    static {
        pool = new ObjectPool(ByteScrambler.class);
        zeroBlock = PooledBytes.fromString(xorToString(toXorChars("")));
    }

}
