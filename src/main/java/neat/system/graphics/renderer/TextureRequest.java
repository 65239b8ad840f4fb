package neat.system.graphics.renderer;

import neat.PooledBytes;
import neat.system.RenderHost;

/**
 * A texture asked of the loader: its key, format and upload flag.
 */
public class TextureRequest {

    /**
     * Package-private so RenderContext can read them.
     */
    final RenderHost loader;
    final PooledBytes key;
    final int format;
    final boolean upload;

    private TextureRequest(RenderHost loader, PooledBytes key, int format, boolean upload) {
        this.loader = loader;
        this.key = key;
        this.format = format;
        this.upload = upload;
    }

    /** A texture loaded anew. */
    public static TextureRequest create(RenderHost loader, PooledBytes key, int format, boolean upload) {
        return new TextureRequest(loader, key, format, upload);
    }

    /** A texture that may be one handed back under the same key. */
    public static TextureRequest createForKey(RenderHost loader, PooledBytes key, int format) {
        // Never asks for an upload; the key decides whether a handed-back texture can be reused.
        return new TextureRequest(loader, key, format, false);
    }
}
