/*
 * Base for holders that reach a parent node and its context through the inherited host. Subclasses
 * supply dispose(), which recycle() also calls.
 */
package app.pool;

public abstract class ResourceHolder extends Actor
{
    private static String errorPrefix;
    public static boolean enabled;

    public ParentNode requireRef()
    {
        // The node must be a ParentNode. Otherwise the RuntimeException message is errorPrefix
        // followed by the node's text, or "null" when there is no node.
        Node node = host.getNode();
        if (node == null || !(node instanceof ParentNode))
            throw new RuntimeException((new StringBuffer(errorPrefix)).append(node).toString());
        else
            return (ParentNode) node;
    }

    public NodeContext lookupContext()
    {
        // Throws the same RuntimeException as requireRef() when no ParentNode is found.
        return requireRef().getContext();
    }

    public abstract void dispose();

    /** A holder goes back to its pool with dispose(). */
    public void recycle()
    {
        dispose();
    }

    static
    {
        // XOR-decodes the prefix of the error message
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 84; break;
                case 1: key = 21; break;
                case 2: key = 72; break;
                case 3: key = 89; break;
                default: key = 81; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorPrefix = new String(chars).intern();
    }
}
