package neat.system;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.Test;

public class InputEventTest
{
    private static final Canvas SOURCE = new Canvas();

    private static KeyEvent key(int id, int code, char c, int modifiers)
    {
        return new KeyEvent(SOURCE, id, 7L, modifiers, code, c);
    }

    private static MouseEvent mouse(int id, int x, int y, int modifiers, int button)
    {
        return new MouseEvent(SOURCE, id, 7L, modifiers, x, y, 1, false, button);
    }

    @Test
    public void keyRecordsAreReusedWithFreshValues()
    {
        PooledKeyEvent pressed = PooledKeyEvent.obtain(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a', InputEvent.SHIFT_DOWN_MASK));
        assertEquals(KeyEvent.VK_A, pressed.keyCode);
        assertEquals('a', pressed.keyChar);
        assertEquals(InputEvent.SHIFT_MASK, pressed.modifiers);
        assertEquals(7L, pressed.timestamp);
        pressed.release();
        PooledKeyEvent again = PooledKeyEvent.obtain(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_MINUS, '-', 0));
        assertSame(pressed, again);
        assertEquals(KeyEvent.VK_SUBTRACT, again.keyCode);
        assertEquals(0, again.modifiers);
        again.release();

        KeyReleasedEvent released = KeyReleasedEvent.obtain(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_2, '@', 0));
        assertEquals(0x12340000, released.keyCode);
        released.release();
        assertSame(released, KeyReleasedEvent.obtain(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_B, 'b', 0)));
        assertEquals(KeyEvent.VK_B, released.keyCode);
    }

    @Test
    public void mouseRecordsAreReusedWithFreshValues()
    {
        MousePressedEvent pressed = MousePressedEvent.fromEvent(
            mouse(MouseEvent.MOUSE_PRESSED, 10, 20, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1));
        assertEquals(10, pressed.x);
        assertEquals(20, pressed.y);
        assertTrue(pressed.primary);
        MousePressedEvent copy = MousePressedEvent.copyOf(pressed);
        assertEquals(20, copy.y);
        assertTrue(copy.primary);
        copy.release();
        pressed.release();
        MousePressedEvent right = MousePressedEvent.fromEvent(
            mouse(MouseEvent.MOUSE_PRESSED, 3, 4, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3));
        assertSame(pressed, right);
        assertFalse(right.primary);
        assertEquals(3, right.x);
        right.release();

        MouseDraggedEvent dragged = MouseDraggedEvent.fromEvent(
            mouse(MouseEvent.MOUSE_DRAGGED, 5, 6, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON));
        assertTrue(dragged.primary);
        dragged.release();
        MouseMovedEvent moved = MouseMovedEvent.fromEvent(mouse(MouseEvent.MOUSE_MOVED, 8, 9, 0, MouseEvent.NOBUTTON));
        assertFalse(moved.primary);
        assertEquals(9, MouseMovedEvent.copyOf(moved).y);
        MouseReleasedEvent up = MouseReleasedEvent.fromEvent(
            mouse(MouseEvent.MOUSE_RELEASED, 1, 2, 0, MouseEvent.BUTTON1));
        assertTrue(up.primary);
        up.release();
    }
}
