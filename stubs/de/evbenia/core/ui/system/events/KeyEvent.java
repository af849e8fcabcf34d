/* Stand-in for the platform library's KeyEvent: a key stroke delivered to the focused figure. */
package de.evbenia.core.ui.system.events;

/**
 * A key stroke. {@link #character} is the typed character (8 backspace, 127 delete, 13 enter,
 * 27 escape), {@link #keyCode} the AWT key code.
 */
public class KeyEvent {
	public char character;
	public int keyCode;
	public boolean ctrl, shift, alt;
	public boolean consumed;

	public KeyEvent(char character, int keyCode, boolean ctrl, boolean shift, boolean alt) {
		this.character = character;
		this.keyCode = keyCode;
		this.ctrl = ctrl;
		this.shift = shift;
		this.alt = alt;
	}

	public void consume() {
		consumed = true;
	}
}
