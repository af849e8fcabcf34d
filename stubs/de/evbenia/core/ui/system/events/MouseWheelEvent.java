/* Stand-in for the platform library's MouseWheelEvent: a mouse wheel rotation. */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.graphics.Point;

/**
 * A wheel rotation; {@link #clicks} is positive when the wheel turns towards the user.
 */
public class MouseWheelEvent extends MouseEvent {
	public int clicks;

	public MouseWheelEvent(Point loc, int clicks, boolean ctrl, boolean shift, boolean alt) {
		super(loc, 0, ctrl, shift, alt);
		this.clicks = clicks;
	}
}
