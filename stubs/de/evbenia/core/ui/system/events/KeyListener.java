/* Stand-in for the platform library's KeyListener: empty callbacks for key events. */
package de.evbenia.core.ui.system.events;

/**
 * Receives the key events of a focused figure.
 */
public class KeyListener {
	public void keyPressed(KeyEvent ke) {}

	public void keyReleased(KeyEvent ke) {}
}
