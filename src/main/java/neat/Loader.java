package neat;

import neat.system.ObjectPool;
import neat.system.ResourceLoader2;

/**
 * Loads a model of the set type from a text: the type is made from the text
 * by its constructor that takes one.
 */
public class Loader
{
    private static ObjectPool pool = new ObjectPool(Loader.class);

    private Class type;

    public static Loader obtain()
    {
        return (Loader) pool.obtain();
    }

    public void release()
    {
        type = null;
        pool.release(this);
    }

    public void setType(Class type)
    {
        this.type = type;
    }

    /** The model is made from the text alone: the language and loader change nothing. */
    public void setLanguage(PooledBytes language)
    {
    }

    public void setResourceLoader(ResourceLoader2 resourceLoader)
    {
    }

    public Resource load(PooledBytes kind, PooledBytes text, PooledBytes name)
    {
        try {
            // Needs setType() first and a public constructor taking one PooledBytes; a type that
            // is not a Resource makes the cast throw.
            return (Resource) type.getConstructor(PooledBytes.class).newInstance(text);
        } catch (ReflectiveOperationException e) {
            // A missing constructor and an exception from the constructor both surface as this
            // unchecked wrapper.
            throw new RuntimeException(e);
        }
    }
}
