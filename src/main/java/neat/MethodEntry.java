package neat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import neat.system.ObjectPool;

/**
 * A pooled method signature: the class, the method name and its argument
 * types, with the public method of that class that takes them (an argument
 * type's superclasses and interfaces count), if there is one.
 */
public class MethodEntry
{
    private static ObjectPool pool = new ObjectPool(MethodEntry.class);

    private Class owner;
    private PooledBytes name;
    private Class[] types;
    private Method method;

    static MethodEntry create(Class cls, PooledBytes name, Class[] types, int count)
    {
        MethodEntry entry = (MethodEntry) pool.obtain();
        entry.owner = cls;
        // The pooled name is copied here and given back by recycle().
        entry.name = name.copy();
        // Only the first count types are kept, so the caller's array may be longer and reused.
        entry.types = new Class[count];
        System.arraycopy(types, 0, entry.types, 0, count);
        // With one argument its type's supertypes are searched too; otherwise only the exact types
        // match.
        entry.method = count == 1 ? find(cls, name.toString(), types[0]) : find(cls, name.toString(), entry.types);
        return entry;
    }

    private static Method find(Class cls, String name, Class type)
    {
        // Each class is tried as itself, then its interfaces and theirs, before its superclass; a
        // primitive type matches only exactly.
        for (Class t = type; t != null; t = t.getSuperclass()) {
            Method method = find(cls, name, new Class[] {t});
            if (method != null)
                return method;
            for (Class face : t.getInterfaces()) {
                method = find(cls, name, face);
                if (method != null)
                    return method;
            }
        }
        return null;
    }

    private static Method find(Class cls, String name, Class[] types)
    {
        try {
            // getMethod sees only public methods, inherited ones included.
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Calls the method on the target, if there is one; what it throws is thrown on. */
    public void invoke(Object target, Object argument)
    {
        // With no matching method this does nothing.
        if (method == null)
            return;
        try {
            method.invoke(target, argument);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The method's own unchecked exception or error is thrown unwrapped; a checked one is
            // wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw new IllegalStateException(e.getCause());
        }
    }

    public void recycle()
    {
        name.recycle();
        name = null;
        owner = null;
        types = null;
        method = null;
        pool.release(this);
    }
}
