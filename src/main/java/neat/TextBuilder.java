/*
 * Builds text in a char array that, like the builder itself, is borrowed from and returned to an
 * object pool. obtain and obtainFrom hand out a pooled builder whose buffer holds at least 16
 * chars, and the append methods grow it through ensureCapacity. toByteString or asByteString turn
 * the contents into a PooledBytes, and recycle returns the builder. reset only zeroes the size, so
 * the buffer is kept for reuse.
 */
package neat;

import neat.system.Loadable;
import neat.system.ObjectPool;

public class TextBuilder implements Loadable
{
   private static ObjectPool charBufferPool;

   /**
    * Borrowed from the pool; whenever it is replaced, the old array goes back through
    * releaseChars.
    */
   private char[] buffer = charBufferPool.acquireChars(0);	
   private int size;
   private static Class classCache;
   private static String className;

   /**
    * XORs each char of the class name with a key chosen by index modulo 5, then creates the pool.
    * The pool must exist before any instance is made, since the buffer initializer uses it.
    */
   static
   {
	// decodes the hidden class name
	char[] chars = "".toCharArray();
	int i = 0;
	while (i < chars.length) {
		int key;
		switch (i % 5) {
			case 0:
				key = 103;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 105;
				break;
		}
		chars[i] = (char)(chars[i] ^ key);
		i++;
	}
	className = new String(chars).intern();
	charBufferPool = new ObjectPool(TextBuilder.class);
   }

   public static TextBuilder obtain()
   {
	TextBuilder builder = (TextBuilder)charBufferPool.acquire();
	builder.initBuffer();
	return builder;
   }

   public static TextBuilder obtainFrom(String text)
   {
	TextBuilder builder = (TextBuilder)charBufferPool.acquire();
	builder.initWithString(text);
	return builder;
   }

   public void recycle()
   {
	charBufferPool.release(this);
   }

   public void reset()
   {
	size = 0;
   }

   public void dispose()
   {
   }

   public PooledBytes toByteString()
   {
	return PooledBytes.fromBuilder(this,true);
   }

   public String toJavaString()
   {
	PooledBytes bytes = toByteString();
	String str = bytes.toString();
	bytes.recycle();
	return str;
   }

   char[] getBuffer()
   {
	return buffer;
   }

   int getOffset() 
   {
	// Content always starts at index 0 of the buffer.
	return 0;
   }

   int getSize()
   {
	return size;
   }

   protected void initBuffer()
   {
	reserve(16);
   }

   /**
    * Swaps in a larger pooled array without copying, so it suits only an empty builder.
    */
   protected void reserve(int capacity)
   {
	if (buffer.length < capacity) {
		charBufferPool.releaseChars(buffer);
		buffer = charBufferPool.acquireChars(capacity);
	}
   }

   protected void initWithString(String text)
   {
	reserve(text.length() + 16);
	appendString(text);
   }

   public int length()
   {
	return size;
   }

   /**
    * Grows to twice the old length plus two, or to the request if that is larger. For example, a
    * 16-char buffer that needs 20 becomes 34, and one that needs 50 becomes 50. Existing chars are
    * copied and the old array goes back to the pool.
    */
   public void ensureCapacity(int capacity)
   {
	if (capacity > buffer.length) {
		int i = (buffer.length + 1) * 2;
		if (capacity > i)
			i = capacity;
		char[] chars = charBufferPool.acquireChars(i);
		System.arraycopy(buffer,0,chars,0,size);
		charBufferPool.releaseChars(buffer);
		buffer = chars;
	}
   }

   /**
    * Negative lengths throw; growing pads with NUL chars, and shrinking just lowers the size.
    */
   public void setLength(int newLength)
   {
	if (newLength < 0)
		throw new StringIndexOutOfBoundsException(newLength);
	ensureCapacity(newLength);
	if (size < newLength) {
		while (size < newLength) {
			buffer[size] = '\0';
			size += 1;
		}
	}
	size = newLength;
   }

   /**
    * begin must lie within 0 to size-1 and end within 0 to size, so even an empty range throws on
    * an empty builder. Nothing is copied when begin is not below end.
    */
   public void copyTo(int begin, int end, char[] destination, int destinationBegin)
   {
	if ((begin < 0) || (begin >= size))
		throw new StringIndexOutOfBoundsException(begin);
	if ((end < 0) || (end > size))
		throw new StringIndexOutOfBoundsException(end);
	if (begin < end)
		System.arraycopy(buffer,begin,destination,destinationBegin,end - begin);
   }

   public TextBuilder appendObject(Object obj)
   {
	return appendString(String.valueOf(obj));
   }

   public TextBuilder appendString(String text)
   {
	// Null appends the four letters null, as String.valueOf does.
	if (text == null)
		text = String.valueOf(text);	// null
	int i = text.length();
	ensureCapacity(size + i);
	text.getChars(0,i,buffer,size);
	size += i;
	return this;
   }

   public TextBuilder appendBytes(PooledBytes bytes)
   {
	if (bytes == null)
		bytes = PooledBytes.valueOf((Object)bytes);
	int i = bytes.length();
	ensureCapacity(size + i);
	bytes.getChars(0,i,buffer,size);
	size += i;
	return this;
   }

   public TextBuilder appendBoolean(boolean value)
   {
	PooledBytes bytes = BufferFactory.valueOf(value);
	appendBytes(bytes);
	bytes.recycle();
	return this;
   }

   public TextBuilder appendChar(char value)
   {
	ensureCapacity(size + 1);
	buffer[(size++)] = value;
	return this;
   }

   public TextBuilder appendInt(int value)
   {
	PooledBytes bytes = BufferFactory.valueOf(value);
	appendBytes(bytes);
	bytes.recycle();
	return this;
   }

   public TextBuilder appendLong(long value)
   {
	PooledBytes bytes = BufferFactory.valueOf(value);
	appendBytes(bytes);
	bytes.recycle();
	return this;
   }

   /**
    * Swaps mirror pairs working outward from the middle. For size 5, i is 4 and j runs 1 then 0,
    * swapping 1 with 3 and 0 with 4; the middle char stays put. Size 0 gives j of -1, so nothing
    * happens.
    */
   public TextBuilder reverse()
   {
	int i = size - 1;
	for (int j = i - 1 >> 1;j >= 0; j--) {
		char c = buffer[j];
		buffer[j] = buffer[(i - j)];
		buffer[(i - j)] = c;
	}
	return this;
   }

   public PooledBytes asByteString()
   {
	return PooledBytes.fromBuilder(this);
   }

   public String toString()
   {
	return new String(buffer,0,size);
   }

   static Class classForName(String className)
   {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
   }
}
