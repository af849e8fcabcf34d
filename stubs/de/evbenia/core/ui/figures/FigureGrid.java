/* Stand-in for the platform library's FigureGrid: lays out its children in rows of a fixed number of columns. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;

/**
 * Places the children row by row into the given number of columns. A column is as wide as its
 * widest cell (at least its {@link GridData#minimumWidth}); columns with a grabbing cell share
 * the extra width. Cells are placed by their {@link GridData}.
 */
public class FigureGrid extends Figure {
	private static final GridData DEFAULT = new GridData();
	public Insets margins = new Insets();
	public int hSpacing = 5, vSpacing = 5;
	private final int columns;
	private final boolean equalWidth;

	/** @param equalWidth true gives all columns the width of the widest */
	public FigureGrid(int columns, boolean equalWidth) {
		this.columns = columns;
		this.equalWidth = equalWidth;
	}

	private static GridData data(Figure f) {
		return f.layoutData instanceof GridData ? (GridData) f.layoutData : DEFAULT;
	}

	private int[][] sizes() {
		int rows = (children.size() + columns - 1) / columns;
		int[] widths = new int[columns], heights = new int[rows];
		for (int i = 0; i < children.size(); i++) {
			Figure c = children.get(i);
			Dimension d = c.getPreferredSize();
			widths[i % columns] = Math.max(widths[i % columns], Math.max(d.width, data(c).minimumWidth));
			heights[i / columns] = Math.max(heights[i / columns], d.height);
		}
		if (equalWidth) {
			int max = 0;
			for (int w : widths)
				max = Math.max(max, w);
			java.util.Arrays.fill(widths, max);
		}
		return new int[][] { widths, heights };
	}

	protected void layout() {
		int[][] s = sizes();
		int[] widths = s[0], heights = s[1];
		boolean[] grab = new boolean[columns];
		int grabbing = 0, total = margins.getWidth() + hSpacing * (columns - 1);
		for (int i = 0; i < children.size(); i++)
			grab[i % columns] |= data(children.get(i)).hgrab;
		for (int i = 0; i < columns; i++) {
			total += widths[i];
			grabbing += grab[i] ? 1 : 0;
		}
		int extra = bounds.width - total;
		for (int i = 0; i < columns && extra > 0 && grabbing > 0; i++)
			if (grab[i])
				widths[i] += extra / grabbing;
		int y = margins.top;
		for (int r = 0; r < heights.length; r++) {
			int x = margins.left;
			for (int col = 0; col < columns && r * columns + col < children.size(); col++) {
				Figure c = children.get(r * columns + col);
				GridData gd = data(c);
				Dimension d = c.getPreferredSize();
				int w = gd.hAlign == GridData.FILL ? widths[col] : Math.min(d.width, widths[col]);
				int h = gd.vAlign == GridData.FILL ? heights[r] : Math.min(d.height, heights[r]);
				c.setBounds(x + GridData.offset(gd.hAlign, widths[col], w), y + GridData.offset(gd.vAlign, heights[r], h), w, h);
				x += widths[col] + hSpacing;
			}
			y += heights[r] + vSpacing;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		int[][] s = sizes();
		Dimension d = new Dimension(margins.getWidth() + hSpacing * (columns - 1), margins.getHeight() + vSpacing * Math.max(0, s[1].length - 1));
		for (int w : s[0])
			d.width += w;
		for (int h : s[1])
			d.height += h;
		return d;
	}
}
