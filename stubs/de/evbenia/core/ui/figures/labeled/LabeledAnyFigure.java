/* Stand-in for the platform library's LabeledAnyFigure: a translated label with any figure beside it. */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.Label;

/**
 * A label followed by a figure. The label column is {@link #labelWidth} wide (its preferred
 * width for -1), the label is aligned in it by {@link #labelAlign}; the figure takes the rest of
 * the width and its preferred height.
 */
public class LabeledAnyFigure extends Figure {
	public final Label label;
	public Figure figure;
	public int labelWidth = -1, hSpacing = 5, labelAlign = GridData.LEFT;

	public LabeledAnyFigure(II18nMsg msg, Figure figure) {
		add(label = new Label(msg));
		setFigure(figure);
	}

	/** Replaces the figure beside the label; null for none. */
	public void setFigure(Figure figure) {
		if (this.figure != null)
			remove(this.figure);
		this.figure = figure;
		if (figure != null)
			add(figure);
	}

	/** @return the width of the label column */
	public int getLabelWidth() {
		return labelWidth >= 0 ? labelWidth : label.getPreferredSize().width;
	}

	protected void layout() {
		int lw = getLabelWidth();
		Dimension l = label.getPreferredSize();
		Dimension f = figure != null ? figure.getPreferredSize(bounds.width - lw - hSpacing, -1) : new Dimension();
		int h = Math.max(l.height, f.height);
		int w = Math.min(l.width, lw);
		label.setBounds(GridData.LEFT == labelAlign ? 0 : labelAlign == GridData.CENTER ? (lw - w) / 2 : lw - w, (Math.min(h, bounds.height) - l.height) / 2, w, l.height);
		if (figure != null)
			figure.setBounds(lw + hSpacing, 0, Math.max(0, bounds.width - lw - hSpacing), Math.max(f.height, bounds.height));
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		int lw = getLabelWidth();
		Dimension f = figure != null ? figure.getPreferredSize(wHint < 0 ? -1 : wHint - lw - hSpacing, hHint) : new Dimension();
		return new Dimension(lw + hSpacing + f.width, Math.max(label.getPreferredSize().height, f.height));
	}
}
