package neat.system;

import neat.PooledBytes;

/**
 * A loaded resource kept under its name, such as a font.
 */
public class ResourceHandle {

    private final PooledBytes name;
    private final ByteChunk data;

    private ResourceHandle(PooledBytes name, ByteChunk data) {
        this.name = name;
        this.data = data;
    }

    public static ResourceHandle create(PooledBytes name, ByteChunk data) {
        // The name is copied, so the handle does not share the caller's; the chunk is kept as
        // given.
        return new ResourceHandle(name.copy(), data);
    }
}
