package app.pool;

import neat.system.MouseDraggedEvent;
import neat.system.MousePressedEvent;

/**
 * A part that takes pointer presses and drags; each answers whether it took the event.
 */
public interface Hoverable {
	boolean onPointerPress(MousePressedEvent event);

	boolean onPointerMove(MouseDraggedEvent event);
}
