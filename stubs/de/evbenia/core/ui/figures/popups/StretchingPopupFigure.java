/* Stand-in for the platform library's StretchingPopupFigure: a menu of image entries that opens at a figure. */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.animation.StretchAnimation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu whose entries are an image and a text each. It opens at the area of its owner: below it
 * by default, above it for {@link #direction} 8, and for 5 so that the anchor lies
 * {@link StretchAnimation#upper} below the menu top. With an {@link #animation} the menu is
 * stretched open. Choosing an entry closes the menu and gives its return key to the listeners.
 */
public class StretchingPopupFigure extends PopupFigure {
	/** Told which entry was chosen. */
	public interface ISelectionListener {
		void selected(Object returnKey);
	}

	private static final RGB HOVER = new RGB(255, 255, 255);

	/** Where the menu opens from the anchor: 2 down, 8 up, 5 around it. */
	public int direction = 2;
	/** Space between the entries. */
	public int spacing = 2;
	/** Stretches the menu open, if set. */
	public StretchAnimation animation;
	private final List<Entry> entries = new ArrayList<>();
	private final List<ISelectionListener> listeners = new ArrayList<>(1);

	public StretchingPopupFigure() {
		createContent();
	}

	/** Sets up the look of the menu. */
	protected void createContent() {
	}

	/** Adds an entry showing the image and the text; choosing it reports the return key. */
	public void addMenuEntry(ImageFigure image, Object returnKey, II18nMsg text) {
		Entry e = new Entry(image, returnKey, text);
		entries.add(e);
		add(e);
	}

	/** Adds the listener unless it is already there. */
	public void addSelectionListener(ISelectionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/** @return the height of one entry with the spacing */
	public int getEntryHeight() {
		return entries.isEmpty() ? 0 : entries.get(0).getPreferredSize().height + spacing;
	}

	/** Opens the menu at the area, given in root coordinates. */
	public void openPopup(Figure owner, Rectangle area) {
		Dimension d = getPreferredSize();
		int w = Math.max(d.width, area.width);
		int y = direction == 8 ? area.bottom() - d.height : direction == 5 ? area.y - (animation != null ? animation.upper : 0) : area.y;
		super.openPopup(owner, new Rectangle(area.x, Math.max(0, y), w, d.height));
		if (animation != null)
			animation.start();
	}

	protected void layout() {
		int y = spacing;
		for (Entry e : entries) {
			int h = e.getPreferredSize().height;
			e.setBounds(spacing, y, bounds.width - 2 * spacing, h);
			y += h + spacing;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = new Dimension(0, spacing);
		for (Entry e : entries) {
			Dimension p = e.getPreferredSize();
			d.width = Math.max(d.width, p.width + 2 * spacing);
			d.height += p.height + spacing;
		}
		return d;
	}

	/** One entry: image and text in a row, highlighted under the pointer. */
	private class Entry extends Figure {
		private final ImageFigure image;
		private final Label label;
		private boolean hover;

		Entry(ImageFigure image, Object returnKey, II18nMsg text) {
			add(this.image = image);
			add(label = new Label(text));
			cursor = Cursor.HAND;
			addMouseListener(new MouseListener() {
				public void mouseEntered(MouseEvent me) {
					hover = true;
					repaint();
				}

				public void mouseExited(MouseEvent me) {
					hover = false;
					repaint();
				}

				public void mouseReleased(MouseEvent me) {
					close();
					for (ISelectionListener l : new ArrayList<>(listeners))
						l.selected(returnKey);
				}
			});
		}

		protected void layout() {
			Dimension i = image.getPreferredSize(), l = label.getPreferredSize();
			image.setBounds(2, (bounds.height - i.height) / 2, i);
			label.setBounds(i.width + 6, (bounds.height - l.height) / 2, l);
		}

		public Dimension getPreferredSize(int wHint, int hHint) {
			Dimension i = image.getPreferredSize(), l = label.getPreferredSize();
			return new Dimension(i.width + 10 + l.width, Math.max(i.height, l.height) + 4);
		}

		public void paint(Graphics g) {
			if (hover) {
				g.setBackground(HOVER);
				g.fillRoundRectangle(bounds, 4);
			}
			super.paint(g);
		}
	}
}
