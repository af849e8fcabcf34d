/* Stand-in for the platform library's IRefreshListener: asks a table to rebuild its lines. */
package de.evbenia.core.ui.treetable.control;

/**
 * Registered by a table at its {@link IExtendedSetDataConnector}; the connector calls it after
 * its content changed.
 */
public interface IRefreshListener {

	/**
	 * Rebuilds the lines from the connector.
	 * 
	 * @param cells
	 * 		{@code true} to refresh the cell contents of the kept lines as well
	 */
	void doRefreshLines(boolean cells);
}
