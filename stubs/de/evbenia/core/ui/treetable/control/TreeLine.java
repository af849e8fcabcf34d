/* Stand-in for the platform library's TreeLine: one line of a tree table. */
package de.evbenia.core.ui.treetable.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Line of a tree table showing one {@link ITreeTableElement}, with its child lines and its cells.
 */
public class TreeLine {
	/** Element shown by this line. */
	public ITreeTableElement data;
	/** {@code true} for the line that creates a new entry when it is edited. */
	public boolean isNewLine;
	/** Parent line, {@code null} for a top-level line. */
	public TreeLine parent;
	/** Depth, 0 for a top-level line. */
	public int level;
	/** Child lines. */
	public final List<TreeLine> children = new ArrayList<>();
	/** {@code true} while the child lines are shown. */
	public boolean expanded;
	/** Cells in the order of the columns; filled by the {@link LineManager}. */
	public final List<TreeCell> cells = new ArrayList<>();
	/** Vertical position and height in the table, set by the table's layout. */
	public int y, height;

	public TreeLine(ITreeTableElement data) {
		this.data = data;
	}

	/** Returns the cell of {@code column}, or {@code null}. */
	public TreeCell getCell(TreeColumn column) {
		for (TreeCell cell : cells) {
			if (cell.getColumn() == column) {
				return cell;
			}
		}
		return null;
	}
}
