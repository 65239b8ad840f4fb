package neat.system;

import java.io.IOException;

/**
 * Loaded data that can't be used.
 */
public class LoadException extends IOException
{
    public LoadException(String message)
    {
        // An IOException, so callers that catch I/O failures catch this too.
        super(message);
    }
}
