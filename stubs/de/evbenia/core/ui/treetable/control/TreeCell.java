/* Stand-in for the platform library's TreeCell: the content of one cell of a tree table. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.ui.treetable.view.ICellTemplate;

/**
 * Content of the cell of one {@link TreeLine} in one {@link TreeColumn}: its text, alignment and
 * colours as the connector set them, and the template that shows it.
 */
public class TreeCell {
	/** Horizontal alignments for {@link #setHAlignment(int)}. */
	public static final int LEFT = 1, CENTER = 2, RIGHT = 4;

	/** Line of this cell. */
	public final TreeLine line;
	private final TreeColumn column;
	private String text = ""; //$NON-NLS-1$
	/** Horizontal alignment of the text. */
	public int hAlignment = LEFT;
	/** Background and text colour, {@code null} for the table's default. */
	public RGB bgColor, fgColor;
	/** Optional data that editors work on instead of the text. */
	public ICellElement data;
	/** Template that shows this cell, set by the table. */
	public ICellTemplate template;

	public TreeCell(TreeLine line, TreeColumn column) {
		this.line = line;
		this.column = column;
	}

	public TreeColumn getColumn() {
		return column;
	}

	public String getText() {
		return text;
	}

	/** Sets the shown text; {@code null} shows nothing. */
	public void setText(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}

	/** Sets the horizontal alignment, {@link #LEFT}, {@link #CENTER} or {@link #RIGHT}. */
	public void setHAlignment(int alignment) {
		hAlignment = alignment;
	}
}
