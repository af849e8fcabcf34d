/* Stand-in for the platform library's LabeledFigureContainer: stacks labeled figures with aligned labels. */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GridData;

/**
 * Places its children one below the other at the full width. Labeled children share one label
 * column: {@link #labelWidth} wide, or as wide as the widest label for -1, with the labels
 * aligned by {@link #hAlign} and {@link #hSpacing} before the figures.
 */
public class LabeledFigureContainer extends Figure {
	public Insets insets = new Insets(5);
	public int hSpacing = 5, vSpacing = 5, labelWidth = -1, hAlign = GridData.LEFT;

	private int labelColumn() {
		if (labelWidth >= 0)
			return labelWidth;
		int w = 0;
		for (Figure c : children)
			if (c instanceof LabeledAnyFigure)
				w = Math.max(w, ((LabeledAnyFigure) c).label.getPreferredSize().width);
		return w;
	}

	private void prepare() {
		int lw = labelColumn();
		for (Figure c : children) {
			if (c instanceof LabeledAnyFigure) {
				LabeledAnyFigure l = (LabeledAnyFigure) c;
				l.labelWidth = lw;
				l.hSpacing = hSpacing;
				l.labelAlign = hAlign;
			}
		}
	}

	protected void layout() {
		prepare();
		int y = insets.top, w = bounds.width - insets.getWidth();
		for (Figure c : children) {
			Dimension d = c.getPreferredSize(w, -1);
			c.setBounds(insets.left, y, w, d.height);
			c.invalidate();
			y += d.height + vSpacing;
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		prepare();
		Dimension d = new Dimension(0, insets.getHeight() - (children.isEmpty() ? 0 : vSpacing));
		for (Figure c : children) {
			Dimension p = c.getPreferredSize(wHint < 0 ? -1 : wHint - insets.getWidth(), -1);
			d.width = Math.max(d.width, p.width);
			d.height += p.height + vSpacing;
		}
		d.width += insets.getWidth();
		return d;
	}
}
