/* Stand-in for the platform library's DefaultTextCellTemplate: shows the text of a tree table cell. */
package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Shows the text of its cell in a {@link Label}, aligned as the cell says and indented by the
 * expand state in columns that show it.
 */
public class DefaultTextCellTemplate extends BaseCellTemplateFigure {
	/** Left margin of the text. */
	public static final int TEXT_X = 4;
	/** Figure showing the text. */
	protected Label text;
	/** Preferred size of {@link #text}, set by {@link #setCellText()}. */
	protected Dimension psize;

	public DefaultTextCellTemplate(TreeTable table) {
		super(table);
		createContent();
	}

	/** Creates the child figures. */
	protected void createContent() {
		add(text = new Label());
	}

	/** Puts the text and colour of the cell into {@link #text} and sets {@link #psize}. */
	protected void setCellText() {
		String s = cell == null ? "" : cell.getText(); //$NON-NLS-1$
		if (!s.equals(text.getText())) {
			text.setText(s);
		}
		text.fgColor = cell == null ? null : cell.fgColor;
		psize = text.getPreferredSize();
	}

	@Override
	public int getRequiredWidth() {
		setCellText();
		Point loc = new Point(TEXT_X, 0);
		alignTextLocation(loc, cell != null && cell.getColumn().showExpandState);
		return loc.x + psize.width + TEXT_X;
	}

	@Override
	public int getRequiredHeight() {
		setCellText();
		return psize.height + 8;
	}

	@Override
	protected void layout() {
		if (cell == null) {
			return;
		}
		setCellText();
		Point loc = new Point(TEXT_X, (bounds.height - psize.height) / 2);
		alignTextLocation(loc, cell.getColumn().showExpandState);
		text.setBounds(loc, psize);
	}

	/**
	 * Moves {@code loc}, the location of the text, right by the expand indentation and as the
	 * cell's alignment says.
	 */
	protected void alignTextLocation(Point loc, boolean showExpandState) {
		if (showExpandState) {
			loc.x += TreeTable.getExpandIndent(cell.line);
		}
		if (cell.hAlignment == TreeCell.CENTER) {
			loc.x = Math.max(loc.x, (bounds.width - psize.width) / 2);
		} else if (cell.hAlignment == TreeCell.RIGHT) {
			loc.x = Math.max(loc.x, bounds.width - psize.width - TEXT_X);
		}
	}
}
