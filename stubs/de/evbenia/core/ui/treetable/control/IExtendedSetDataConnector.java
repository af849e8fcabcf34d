/* Stand-in for the platform library's IExtendedSetDataConnector: an editable connector that fills itself and reports changes. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.Message;
import de.evbenia.core.undo.IUndoListener;

/**
 * Editable connector that builds its content on {@link #refresh()} and tells the table about
 * changes through an {@link IRefreshListener}.
 */
public interface IExtendedSetDataConnector extends ISetDataConnector {

	/**
	 * Applies an edited value that is an object rather than a text (e.g. the value chosen from a
	 * column's {@link TreeColumn#values}).
	 */
	Message setData(ITreeTableElement element, TreeColumn column, Object data);

	/** Sets the listener to call after the content changed. */
	void addRefreshListener(IRefreshListener refreshListener);

	/** Returns {@code true} once the content has been built. */
	boolean isInitialized();

	/** Builds the content. */
	void refresh();

	/** Returns the listener for undo events of the table, or {@code null}. */
	IUndoListener getUndoListener();
}
