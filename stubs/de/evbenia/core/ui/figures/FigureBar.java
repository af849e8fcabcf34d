/* Stand-in for the platform library's FigureBar: lays out its children in one row or column. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;

/**
 * Places the children one after the other, horizontally or vertically, with a margin around and
 * spacing between them. Across the bar the children take their preferred size and are aligned by
 * the alignment (0 start, 1 centre, 2 end), or without {@link #compress} fill the width of the bar.
 * The child at {@link #grabLongitudinal} takes the extra length of the bar.
 */
public class FigureBar extends Figure {
	/** False makes the children as wide (or high) as the bar. */
	public boolean compress = true;
	/** Index of the child that takes the extra length, -1 for none. */
	public int grabLongitudinal = -1;
	private final int margin, spacing, alignment;
	private final boolean horizontal;

	public FigureBar(int margin, int spacing, boolean horizontal) {
		this(margin, spacing, horizontal, 0);
	}

	public FigureBar(int margin, int spacing, boolean horizontal, int alignment) {
		this.margin = margin;
		this.spacing = spacing;
		this.horizontal = horizontal;
		this.alignment = alignment;
	}

	private int along(Dimension d) {
		return horizontal ? d.width : d.height;
	}

	private int across(Dimension d) {
		return horizontal ? d.height : d.width;
	}

	protected void layout() {
		int n = children.size();
		int[] lengths = new int[n];
		int total = 2 * margin + spacing * Math.max(0, n - 1);
		for (int i = 0; i < n; i++)
			total += lengths[i] = along(children.get(i).getPreferredSize());
		int space = horizontal ? bounds.width : bounds.height;
		int cross = (horizontal ? bounds.height : bounds.width) - 2 * margin;
		if (space > total && grabLongitudinal >= 0 && grabLongitudinal < n)
			lengths[grabLongitudinal] += space - total;
		int pos = margin;
		for (int i = 0; i < n; i++) {
			Figure c = children.get(i);
			int size = compress ? Math.min(cross, across(c.getPreferredSize())) : cross;
			int off = margin + (alignment == 1 ? (cross - size) / 2 : alignment == 2 ? cross - size : 0);
			if (horizontal)
				c.setBounds(pos, off, lengths[i], size);
			else
				c.setBounds(off, pos, size, lengths[i]);
			pos += lengths[i] + spacing;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		int along = 2 * margin + spacing * Math.max(0, children.size() - 1), across = 0;
		for (Figure c : children) {
			Dimension d = c.getPreferredSize();
			along += along(d);
			across = Math.max(across, across(d));
		}
		across += 2 * margin;
		return horizontal ? new Dimension(along, across) : new Dimension(across, along);
	}
}
