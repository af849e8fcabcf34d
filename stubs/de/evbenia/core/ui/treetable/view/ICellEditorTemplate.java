/* Stand-in for the platform library's ICellEditorTemplate: the figure that edits one cell of a tree table. */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;

import java.util.List;

/**
 * Edits one {@link TreeCell}. Implementations are figures; the table shows them over the cell while
 * editing and removes them when the {@link RefreshHandler} reports the end of editing.
 */
public interface ICellEditorTemplate {

	/** Connects the editor to {@code cell}, which lies at {@code bounds} in the lines area. */
	void setCell(TreeCell cell, Rectangle bounds);

	/**
	 * Starts editing the cell.
	 * 
	 * @param me
	 * 		the mouse event that started editing, {@code null} if it was a key
	 */
	void startEditing(MouseEvent me, RefreshHandler refreshHandler);

	/** Handles the keys that were typed to start editing. */
	void insert(List<KeyEvent> kes);

	/** Returns {@code true} if a mouse press at {@code loc} (root coordinates) ends editing. */
	boolean shouldClose(Point loc);

	/** Ends editing, applying the value. */
	void close();

	/** Releases what editing took, after it ended. */
	void cleanup();
}
