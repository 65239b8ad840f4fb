package neat;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class ByteScramblerTest
{
    private static byte[] data(int length)
    {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = (byte) (i * 7 + 3);
        return data;
    }

    @Test
    public void roundTripsWithTheSameKeyOnly()
    {
        byte[] plain = data(1000);
        ByteScrambler scrambler = ByteScrambler.create(500);
        byte[] encrypted = new byte[scrambler.paddedLength(plain, plain.length)];
        assertEquals(1004, encrypted.length);
        assertTrue(scrambler.encrypt(PooledBytes.fromString("secret"), plain, plain.length, encrypted));
        scrambler.recycle();

        scrambler = ByteScrambler.create(500);
        assertEquals(1000, scrambler.readLength(encrypted));
        byte[] result = new byte[1000];
        assertTrue(scrambler.decrypt(PooledBytes.fromString("secret"), encrypted, result));
        assertArrayEquals(plain, result);

        assertTrue(scrambler.decrypt(PooledBytes.fromString("other"), encrypted, result));
        assertFalse(Arrays.equals(plain, result));
        scrambler.recycle();
    }

    @Test
    public void refusesShortBuffers()
    {
        ByteScrambler scrambler = ByteScrambler.create(40);
        byte[] plain = data(11);
        assertEquals(44, scrambler.paddedLength(plain, 11));
        assertFalse(scrambler.encrypt(PooledBytes.fromString("k"), plain, 11, new byte[43]));
        assertEquals(-1, scrambler.readLength(new byte[4]));
        assertFalse(scrambler.decrypt(PooledBytes.fromString("k"), new byte[4], new byte[11]));

        byte[] encrypted = new byte[44];
        assertTrue(scrambler.encrypt(PooledBytes.fromString("k"), plain, 11, encrypted));
        assertFalse(scrambler.decrypt(PooledBytes.fromString("k"), Arrays.copyOf(encrypted, 43), new byte[11]));
        scrambler.recycle();
    }

    @Test
    public void roundTripsAnEmptyMessage()
    {
        ByteScrambler scrambler = ByteScrambler.create(40);
        byte[] encrypted = new byte[scrambler.paddedLength(new byte[0], 0)];
        assertTrue(scrambler.encrypt(PooledBytes.fromString("k"), new byte[0], 0, encrypted));
        assertEquals(0, scrambler.readLength(encrypted));
        assertTrue(scrambler.decrypt(PooledBytes.fromString("k"), encrypted, new byte[0]));
        scrambler.recycle();
    }
}
