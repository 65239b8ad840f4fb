package neat;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextBuilderTest
{
    @Test
    public void buildsTextAndGoesBackToItsPool()
    {
        TextBuilder builder = TextBuilder.obtain();
        PooledBytes bytes = PooledBytes.fromString("xyz");
        builder.appendString("ab").appendInt(12).appendChar('c').appendLong(-5)
            .appendBoolean(true).appendBytes(bytes).appendString(null).appendBytes(null);
        assertEquals("ab12c-5truexyznullnull", builder.toString());
        for (int i = 0; i < 40; i++)
            builder.appendChar('.');
        assertEquals(62, builder.length());

        builder.setLength(3);
        builder.reverse();
        PooledBytes copy = builder.asByteString();
        assertEquals("1ba", copy.toString());
        builder.setLength(5);
        assertEquals("1ba\0\0", builder.toString());

        PooledBytes text = builder.toByteString();
        assertEquals("1ba\0\0", text.toString());
        assertSame(builder, TextBuilder.obtain());
        assertEquals(0, builder.length());
    }
}
