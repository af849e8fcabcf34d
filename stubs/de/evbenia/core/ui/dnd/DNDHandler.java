/* Stand-in for the platform library's DNDHandler: shows the dragged content at the mouse pointer. */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.system.ui.Image;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Runs drag operations: while the mouse button is held, the image of the drag source follows
 * the pointer over all windows; releasing the button ends the drag.
 */
public class DNDHandler {

	private static final DNDHandler DEFAULT = new DNDHandler();

	/** The content of the running drag, null while there is none. */
	private ActivityContext context;
	private JWindow imageWindow;
	private Dimension offset;

	private final AWTEventListener tracker = new AWTEventListener() {
		public void eventDispatched(AWTEvent e) {
			MouseEvent me = (MouseEvent) e;
			if (me.getID() == MouseEvent.MOUSE_DRAGGED)
				moveImage(me.getXOnScreen(), me.getYOnScreen());
			else if (me.getID() == MouseEvent.MOUSE_RELEASED)
				endDrag();
		}
	};

	public static DNDHandler getDefault() {
		return DEFAULT;
	}

	/**
	 * Starts dragging the content, unless a drag runs already (sources call this on each drag
	 * event). Must be called on the event thread, while a mouse button is held.
	 *
	 * @param ctx		the dragged content
	 * @param source	the figure the content is dragged from
	 * @param loc		location where the drag started
	 */
	public void startDrag(ActivityContext ctx, IDragSource source, Point loc) {
		if (context != null)
			return;
		context = ctx;
		offset = source.getDNDImageOffset(loc);
		Image image = source.getDNDImage(loc);
		imageWindow = new JWindow();
		imageWindow.getContentPane().add(new JLabel(new ImageIcon(image.awt)));
		imageWindow.pack();
		imageWindow.setFocusableWindowState(false);
		java.awt.Point p = java.awt.MouseInfo.getPointerInfo().getLocation();
		moveImage(p.x, p.y);
		imageWindow.setVisible(true);
		Toolkit.getDefaultToolkit().addAWTEventListener(tracker, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	private void moveImage(int x, int y) {
		if (imageWindow != null)
			imageWindow.setLocation(x + offset.width, y + offset.height);
	}

	private void endDrag() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(tracker);
		if (imageWindow != null)
			imageWindow.dispose();
		imageWindow = null;
		context = null;
	}
}
