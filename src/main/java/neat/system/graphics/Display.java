package neat.system.graphics;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

/**
 * The screen the program draws on, as far as the platform tells.
 */
public class Display
{
    private static Display current;

    /** Looks the screen up: none when headless, accelerated when its images are. */
    public static synchronized void initialize()
    {
        // Headless is checked first, since asking for the screen device there throws
        // HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            current = null;
            return;
        }
        GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice().getDefaultConfiguration();
        // Set anew on each initialize(); getCurrent() gives null before the first call or when
        // headless.
        current = configuration.getImageCapabilities().isAccelerated() ? new AcceleratedDisplay() : new Display();
    }

    public static synchronized Display getCurrent()
    {
        return current;
    }
}
