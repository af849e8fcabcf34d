/* Stand-in for the platform library's IDataConnector: delivers columns, lines and cell texts to a tree table. */
package de.evbenia.core.ui.treetable.control;

import java.util.List;

/**
 * Source of the content of a tree table: its columns, its root lines, the children of a line and
 * the text of each cell.
 */
public interface IDataConnector {

	/** Returns the elements of the top-level lines, in display order. */
	List<ITreeTableElement> getRootElements();

	/** Returns the elements of the child lines of {@code element}; {@code null} or empty for a leaf. */
	List<ITreeTableElement> getChildren(ITreeTableElement element);

	/** Returns {@code true} if the line element {@code line} shows {@code element}. */
	boolean isLineElement(ITreeTableElement line, Object element);

	/** Sets text and look of {@code cell}, which shows {@code column} of {@code element}. */
	void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column);

	/** Returns the hint shown in the line for new entries; empty if there is none. */
	String getNewLineText();

	/** Returns the columns in display order. */
	List<TreeColumn> getColumns();

	/** Returns {@code true} if {@code element} is the line for new entries. */
	default boolean isNewLine(ITreeTableElement element) {
		return false;
	}
}
