package neat.system.graphics;

/**
 * A screen whose images the platform accelerates.
 */
public class AcceleratedDisplay extends Display
{
}
