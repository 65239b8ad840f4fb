package neat.system.graphics;

/**
 * A surface the renderer can present to.
 */
public interface Surface {

    void release();
}
