/* Stand-in for the platform library's ZoomFigure: a status line entry showing and stepping a zoom percentage. */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * Shows "- 100 % +"; clicking minus or plus steps the zoom by 10 percent and sends
 * {@link Zoom#VALUE_CHANGED} of {@link #zoom}.
 */
public class ZoomFigure extends Figure {
	/** The zoom value; sends its change event when the user changes it. */
	public static class Zoom {
		public final EventType VALUE_CHANGED = new EventType();
		public int value = 100;
	}

	private static final int STEP = 10, MIN = 10;

	public final Zoom zoom = new Zoom();
	private final Label minus = new Label("\u2212"), value = new Label(), plus = new Label("+");

	public ZoomFigure() {
		add(minus);
		add(value);
		add(plus);
		value.setText("100 %");
		for (Label l : new Label[] { minus, plus }) {
			l.cursor = Cursor.HAND;
			l.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					setScale(Math.max(MIN, zoom.value + (l == plus ? STEP : -STEP)));
					Notifier.notify(zoom.VALUE_CHANGED, ZoomFigure.this);
				}
			});
		}
	}

	/** Shows the percentage without sending the change event. */
	public void setScale(int percent) {
		zoom.value = percent;
		value.setText(percent + " %");
	}

	public int getIntegerScale() {
		return zoom.value;
	}

	protected void layout() {
		int x = 0;
		for (Figure c : children) {
			Dimension d = c.getPreferredSize();
			c.setBounds(x, (bounds.height - d.height) / 2, d);
			x += d.width + 6;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = new Dimension(-6, 0);
		for (Figure c : children) {
			Dimension p = c.getPreferredSize();
			d.width += p.width + 6;
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}
}
