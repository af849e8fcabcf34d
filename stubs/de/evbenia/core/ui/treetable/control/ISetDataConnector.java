/* Stand-in for the platform library's ISetDataConnector: a tree table connector that takes edited values. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.Message;

/**
 * Connector whose cells can be edited.
 */
public interface ISetDataConnector extends IDataConnector {

	/** Returns {@code true} if {@code treeCell} may be edited now. */
	boolean checkEditAllowance(TreeCell treeCell);

	/**
	 * Applies the edited text of a cell.
	 * 
	 * @return a message to show, or {@code null}
	 */
	Message setValue(ITreeTableElement data, TreeColumn column, String text);
}
