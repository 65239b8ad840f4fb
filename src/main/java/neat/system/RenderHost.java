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
   * @param path        resource path
   * @param depth       texture depth
   * @param cacheResult whether the texture takes the data's place in the cache
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle loadTexture(neat.PooledBytes path, int depth, boolean cacheResult);

  /**
   * Creates an empty texture.
   *
   * @param width texture width
   * @param height texture height
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createTexture(int width, int height);

  /**
   * Creates an empty indexed texture.
   *
   * @param width texture width
   * @param height texture height
   * @param depth texture depth
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createIndexedTexture(int width, int height, int depth);

  /**
   * Creates a texture from bytes.
   *
   * @param data texture bytes
   * @param width texture width
   * @param height texture height
   * @return texture handle
   */
  neat.system.graphics.renderer.TextureHandle createTextureFromBytes(ByteChunk data, int width, int height);

  /**
   * Loads a font.
   *
   * @param path resource path
   * @return font resource handle
   */
  ResourceHandle loadFont(neat.PooledBytes path);

  /**
   * Loads a sound.
   *
   * @param path resource path
   * @return sound handle
   */
  neat.system.graphics.renderer.TextureHandle loadSound(neat.PooledBytes path);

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
