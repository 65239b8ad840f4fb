package neat.system;

/**
 * Host services for loading renderer resources.
 */
public interface RenderHost {
  /**
   * Adds a listener.
   *
   * @param l the listener
   */
  void addListener(LoadListener l);

  /**
   * Removes a listener.
   *
   * @param l the listener
   */
  void removeListener(LoadListener l);

  /**
   * Resolves a resource path.
   *
   * @param path the path
   * @return resolved path
   */
  neat.PooledBytes resolvePath(neat.PooledBytes path);

  /**
   * Loads a texture.
   *
   * @param path   resource path
   * @param type   texture type
   * @param repeat tiling mode
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle loadTexture(neat.PooledBytes path, int type, boolean repeat);

  /**
   * Creates an empty texture.
   *
   * @param type texture type
   * @param resolution resolution
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createTexture(int type, int resolution);

  /**
   * Creates an empty indexed texture.
   *
   * @param type texture type
   * @param resolution resolution
   * @param flags texture flags
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createIndexedTexture(int type, int resolution, int flags);

  /**
   * Creates a texture from bytes.
   *
   * @param data texture bytes
   * @param size size
   * @param flags texture flags
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createTextureFromBytes(ByteChunk data, int size, int flags);

  /**
   * Loads a font.
   *
   * @param path resource path
   * @return font resource handle
   */
  ResourceHandle loadFont(neat.PooledBytes path);

  /**
   * Loads an image texture.
   *
   * @param path resource path
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle loadImage(neat.PooledBytes path);

  /**
   * Reads the bytes of a resource.
   *
   * @param path resource path
   * @return byte payload
   */
  ByteChunk readBytes(neat.PooledBytes path);

  /**
   * Returns the ready state.
   *
   * @return {@code true} when the host is ready
   */
  boolean isReady();
}
