/* Stand-in for the platform library's StatuslineArea: the bar at the bottom of a window holding entries. */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;

/**
 * A bar whose entries are placed from the right edge leftwards, each at its preferred size.
 */
public class StatuslineArea extends Figure {
	private static final int HEIGHT = 22, GAP = 8;

	public StatuslineArea() {
		opaque = true;
		bgColor = new RGB(225, 225, 225);
	}

	/** Shows the figure in the status line, once. */
	public void setEntry(Figure entry) {
		if (entry.parent != this)
			add(entry);
	}

	/** Removes the figure from the status line. */
	public void closeEntry(Figure entry) {
		remove(entry);
	}

	protected void layout() {
		int x = bounds.width - GAP;
		for (Figure c : children) {
			Dimension d = c.getPreferredSize();
			x -= d.width;
			c.setBounds(x, (bounds.height - d.height) / 2, d);
			x -= GAP;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = new Dimension(0, HEIGHT);
		for (Figure c : children) {
			Dimension p = c.getPreferredSize();
			d.width += p.width + GAP;
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}
}
