/* Stand-in for the platform library's MouseListener: empty callbacks for figure mouse events. */
package de.evbenia.core.ui.system.events;

/**
 * Receives the mouse events of a figure. All callbacks do nothing; override those needed.
 */
public class MouseListener {
	public void mousePressed(MouseEvent me) {}

	public void mouseReleased(MouseEvent me) {}

	public void mouseDragged(MouseEvent me) {}

	public void mouseMoved(MouseEvent me) {}

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mouseWheelRotated(MouseWheelEvent me) {}

	/** @return true if the double click was handled */
	public boolean mouseDoubleClicked(MouseEvent me) {
		return false;
	}
}
