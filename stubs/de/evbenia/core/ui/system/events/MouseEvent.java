/* Stand-in for the platform library's MouseEvent: a mouse event delivered to a figure. */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.graphics.Point;

/**
 * A mouse event as a figure receives it. {@link #loc} is given in the coordinates of the
 * receiving figure's parent, the system its bounds live in.
 */
public class MouseEvent {
	/** Event types as passed to getRespondingFigure. */
	public static final int PRESSED = 1, RELEASED = 2, DOUBLE_CLICKED = 3, MOVED = 4, WHEEL = 7, DRAGGED = 8, HOVER = 9;

	/** Location of the event, in parent coordinates of the receiver. */
	public Point loc;
	/** Pressed button: 1 left, 2 middle, 3 right, 0 none. */
	public int button;
	/** Modifier keys held during the event. */
	public boolean ctrl, shift, alt;
	/** Set by {@link #consume()}. */
	public boolean consumed;

	public MouseEvent(Point loc, int button, boolean ctrl, boolean shift, boolean alt) {
		this.loc = loc;
		this.button = button;
		this.ctrl = ctrl;
		this.shift = shift;
		this.alt = alt;
	}

	/** @return a copy of the event location */
	public Point getLocation() {
		return new Point(loc);
	}

	/** Marks this event as handled, so no further figure gets it. */
	public void consume() {
		consumed = true;
	}
}
