/* Stand-in for the platform library's ScaleableViewPort: a scrolled, zoomable window onto one client figure. */
package de.evbenia.core.ui.viewport;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Shows the part of one client figure that lies within its bounds, with a horizontal and a
 * vertical scrollbar. Scrolling moves the client: the client's local point <code>-location</code>
 * is shown at the top left corner. A {@link ScaledFigure} client is shown at its zoom.
 */
public class ScaleableViewPort extends Figure {

	/** Pixels scrolled per wheel click. */
	private static final int WHEEL_STEP = 30;

	/** the scrollbars; a bar that is not needed has an empty size */
	public final ScrollBar hori = new ScrollBar(true), vert = new ScrollBar(false);

	private Figure client;

	public ScaleableViewPort() {
		super.add(0, hori);
		super.add(1, vert);
		addMouseListener(new MouseListener() {
			@Override
			public void mouseWheelRotated(MouseWheelEvent me) {
				if (client != null)
					scrollTo(hori.getValue(), vert.getValue() + me.clicks * WHEEL_STEP);
			}
		});
	}

	/** Sets the child as the client; it is painted beneath the scrollbars. */
	@Override
	public void add(int index, Figure child) {
		if (client != null)
			remove(client);
		client = child;
		super.add(0, child);
	}

	/** @return the zoom of the client */
	@Override
	public double getScale() {
		return client != null ? client.getScale() : super.getScale();
	}

	/** Sets the zoom of a {@link ScaledFigure} client. */
	public void setScale(double scale) {
		if (client instanceof ScaledFigure)
			((ScaledFigure) client).setScale(scale);
	}

	/** @return the area left of and above the scrollbars, in local coordinates */
	@Override
	public Rectangle getClientArea() {
		return new Rectangle(0, 0, Math.max(0, bounds.width - vert.thickness), Math.max(0, bounds.height - hori.thickness));
	}

	/** @return the size of the client area in units of the client */
	public Dimension getScaledViewPortSize() {
		return getClientArea().getSize().scale(1 / getScale());
	}

	/**
	 * Scrolls so that the client's local point (x, y) shows at the top left corner, within the
	 * extent of the client.
	 */
	public void scrollTo(int x, int y) {
		Dimension visible = getScaledViewPortSize();
		x = Math.max(0, Math.min(x, client.bounds.width - visible.width));
		y = Math.max(0, Math.min(y, client.bounds.height - visible.height));
		client.setLocation(-x, -y);
	}

	@Override
	protected void layout() {
		Rectangle area = getClientArea();
		Dimension visible = getScaledViewPortSize();
		boolean h = client != null && client.bounds.width > visible.width;
		boolean v = client != null && client.bounds.height > visible.height;
		hori.setBounds(0, area.height, h ? area.width : 0, h ? hori.thickness : 0);
		vert.setBounds(area.width, 0, v ? vert.thickness : 0, v ? area.height : 0);
	}

	@Override
	public void paint(Graphics g) {
		// The scrollbars follow the client, which may have moved since the last layout.
		layout();
		super.paint(g);
	}

	/**
	 * A scrollbar of the viewport: a track with a thumb that shows and moves the visible part.
	 */
	public class ScrollBar extends Figure {

		/** width of a vertical bar, height of a horizontal one */
		public int thickness = 15;

		private final boolean horizontal;
		private int dragStart = -1, valueAtStart;

		ScrollBar(boolean horizontal) {
			this.horizontal = horizontal;
			bgColor = new RGB(230, 230, 230);
			fgColor = new RGB(160, 160, 160);
			opaque = true;
			addMouseListener(new MouseListener() {
				@Override
				public void mousePressed(MouseEvent me) {
					Rectangle thumb = getThumb();
					int pos = pos(me.loc);
					if (pos < pos(thumb.getLocation()) || pos > pos(thumb.getBottomRight())) {
						// a click beside the thumb scrolls by one visible extent
						int page = horizontal ? getScaledViewPortSize().width : getScaledViewPortSize().height;
						setValue(getValue() + (pos < pos(thumb.getLocation()) ? -page : page));
					} else {
						dragStart = pos;
						valueAtStart = getValue();
					}
					me.consume();
				}

				@Override
				public void mouseDragged(MouseEvent me) {
					if (dragStart >= 0)
						setValue(valueAtStart + (int) ((pos(me.loc) - dragStart) * 1.0 * getTotal() / getTrack()));
				}

				@Override
				public void mouseReleased(MouseEvent me) {
					dragStart = -1;
				}
			});
		}

		/** @return the client's local coordinate shown at the start of the viewport */
		public int getValue() {
			return client == null ? 0 : horizontal ? -client.bounds.x : -client.bounds.y;
		}

		private void setValue(int value) {
			if (client != null)
				scrollTo(horizontal ? value : hori.getValue(), horizontal ? vert.getValue() : value);
		}

		private int getTotal() {
			return client == null ? 0 : horizontal ? client.bounds.width : client.bounds.height;
		}

		private int getTrack() {
			return Math.max(1, horizontal ? bounds.width : bounds.height);
		}

		private int pos(Point p) {
			return horizontal ? p.x : p.y;
		}

		/** @return the thumb in parent coordinates */
		private Rectangle getThumb() {
			int total = Math.max(1, getTotal());
			int visible = horizontal ? getScaledViewPortSize().width : getScaledViewPortSize().height;
			int start = getTrack() * Math.max(0, getValue()) / total;
			int length = Math.max(10, getTrack() * Math.min(visible, total) / total);
			return horizontal ? new Rectangle(bounds.x + start, bounds.y + 2, length, bounds.height - 4)
					: new Rectangle(bounds.x + 2, bounds.y + start, bounds.width - 4, length);
		}

		@Override
		public void paint(Graphics g) {
			if (bounds.isEmpty())
				return;
			super.paint(g);
			g.setBackground(fgColor);
			g.fillRoundRectangle(getThumb(), 6);
		}
	}
}
