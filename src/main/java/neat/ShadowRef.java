package neat;

/**
 * A reference to a state record, known by an id.
 */
public class ShadowRef
{
    public Object id;
    public Shadow shadow;

    public Shadow get()
    {
        return shadow;
    }

    public void recycle()
    {
        // Only the fields are cleared; the record itself is not recycled.
        id = null;
        shadow = null;
    }
}
