package neat.system.graphics.renderer;

import java.awt.Image;

/**
 * Something that images are drawn into.
 */
public interface Graphics {

    /** Draws the source corners sx1,sy1 to sx2,sy2 of the image into dx1,dy1 to dx2,dy2. */
    void drawRegion(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);
}
