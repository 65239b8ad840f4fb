/*
 * Pooled Style subtype that adds tooltip bytes and a priority, with its own pool separate from
 * Style's. reset keeps Style's defaults and sets priority to -1. clearReferences disposes the
 * tooltip and then lets Style release its padding, margin, border and image fields.
 */
package app.pool;

import neat.PooledBytes;
import neat.Shadow;
import neat.system.ObjectPool;

public class Effect3 extends Style
{

	private static ObjectPool pool;
	public PooledBytes tooltip = null;
	public int priority;
	private static Class styleClass;
	private static String className;

	static
	{
		className = decode("");
		pool = new ObjectPool(Effect3.class);
	}

	public void release()
	{
		pool.release(this);
	};

	public static Shadow newShadow()
	{
		return (Shadow)pool.obtain();
	}

	public static Effect3 obtain()
	{
		return (Effect3)pool.obtain();
	}

	public void reset()
	{
		super.reset();
		priority = -1;
	}

	public void clearReferences()
	{
		// Nulled after dispose so that a second clear does not dispose it again.
		if (tooltip != null)
		{
			tooltip.dispose();
			tooltip = null;
		}

		super.clearReferences();
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Strings are stored XOR-masked with a rotating five-value key.
	private static String decode(String masked)
	{
		// Uses the same masking loop as the other pooled classes, with a key of its own.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 67; break;
				case 1: key = 108; break;
				case 2: key = 99; break;
				case 3: key = 110; break;
				default: key = 96; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
