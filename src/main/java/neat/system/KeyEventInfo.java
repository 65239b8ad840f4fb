/*
 * Copies the time, modifier flags, key code and character of an AWT key event into public fields.
 * It then replaces the key code for a fixed set of punctuation characters, so each of those
 * characters gets one code whatever key produced it. PooledKeyEvent.obtain fills its instances
 * through readEvent.
 */
package neat.system;

import java.awt.event.KeyEvent;

/**
 * Key event data copied from a <code>KeyEvent</code>.
 */
public class KeyEventInfo
  extends EventInfo {

  /**
   * The event time in milliseconds.
   */
  public long timestamp;

  /**
   * The initial modifier flags.
   */
  public int modifiers;

  /**
   * The key code.
   */
  public int keyCode;

  /**
   * The <code>char</code> value of the key.
   */
  public char keyChar;

  /**
   * Overwrites all four fields on each call, so a reused instance keeps nothing from an earlier
   * event.
   */
  protected void readEvent(KeyEvent e) {
    timestamp = e.getWhen();
    modifiers = e.getModifiers();
    keyCode = e.getKeyCode();
    keyChar = e.getKeyChar();
    // Some characters get key codes of their own.
    if (keyChar == '@') {
      // Characters without a VK_ constant in this chain get codes from the 0x12340000 block,
      // numbered 0 to 9 in chain order ('@' is 0, '^' is 9).
      keyCode = 0x12340000;
    }
    else if (keyChar == '_') {
      keyCode = 0x12340001;
    }
    else if (keyChar == '.') {
      keyCode = KeyEvent.VK_PERIOD;
    }
    else if (keyChar == ',') {
      keyCode = KeyEvent.VK_COMMA;
    }
    else if (keyChar == ';') {
      keyCode = KeyEvent.VK_SEMICOLON;
    }
    else if (keyChar == ':') {
      keyCode = 0x12340002;
    }
    else if (keyChar == '?') {
      keyCode = 0x12340003;
    }
    else if (keyChar == '!') {
      keyCode = 0x12340004;
    }
    else if (keyChar == '-') {
      // Uses the numeric-keypad constants for '-', '+' and '*', not VK_MINUS or VK_PLUS.
      keyCode = KeyEvent.VK_SUBTRACT;
    }
    else if (keyChar == '+') {
      keyCode = KeyEvent.VK_ADD;
    }
    else if (keyChar == '*') {
      keyCode = KeyEvent.VK_MULTIPLY;
    }
    else if (keyChar == '/') {
      keyCode = KeyEvent.VK_SLASH;
    }
    else if (keyChar == '\\') {
      keyCode = KeyEvent.VK_BACK_SLASH;
    }
    else if (keyChar == '&') {
      keyCode = 0x12340005;
    }
    else if (keyChar == '%') {
      keyCode = 0x12340006;
    }
    else if (keyChar == '~') {
      keyCode = 0x12340007;
    }
    else if (keyChar == '=') {
      keyCode = KeyEvent.VK_EQUALS;
    }
    else if (keyChar == '(') {
      // Parentheses share the bracket key codes, so a consumer sees '(' and '[' alike by code and
      // has to check keyChar to tell them apart.
      keyCode = KeyEvent.VK_OPEN_BRACKET;
    }
    else if (keyChar == ')') {
      keyCode = KeyEvent.VK_CLOSE_BRACKET;
    }
    else if (keyChar == '#') {
      keyCode = 0x12340008;
    }
    else if (keyChar == '^') {
      keyCode = 0x12340009;
    }
  }
}
