/*
 * Declares a Visitable receiver of mouse-move and mouse-release events, where each accept returns
 * a boolean.
 */
package app.pool;

import neat.system.MouseMovedEvent;
import neat.system.MouseReleasedEvent;

public interface Acceptor extends Visitable
{
    public abstract boolean accept(MouseMovedEvent event);

    public abstract boolean accept(MouseReleasedEvent signal);
}
