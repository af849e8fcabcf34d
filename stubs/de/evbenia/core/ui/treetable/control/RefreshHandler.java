/* Stand-in for the platform library's RefreshHandler: lets a cell editor hand its value to the table. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.Message;

/**
 * Given to a cell editor when it starts: the editor passes the edited value to the connector
 * through it and reports the end of editing, after which the table shows the refreshed lines.
 */
public class RefreshHandler {
	private final LineManager mgr;
	private final Runnable finished;

	/**
	 * @param finished
	 * 		called when editing ended, with or without a new value
	 */
	public RefreshHandler(LineManager mgr, Runnable finished) {
		this.mgr = mgr;
		this.finished = finished;
	}

	/** Applies the edited text of {@code cell} and ends editing. */
	public Message setValue(TreeCell cell, String text) {
		return setData(cell, null, text);
	}

	/**
	 * Applies a value chosen for {@code cell} and ends editing. A connector that takes objects gets
	 * {@code data} if it is not {@code null}, any other gets {@code text}.
	 */
	public Message setData(TreeCell cell, Object data, String text) {
		Message msg = null;
		if (mgr.connector instanceof IExtendedSetDataConnector && data != null) {
			msg = ((IExtendedSetDataConnector) mgr.connector).setData(cell.line.data, cell.getColumn(), data);
		} else if (mgr.connector instanceof ISetDataConnector) {
			msg = ((ISetDataConnector) mgr.connector).setValue(cell.line.data, cell.getColumn(), text);
		}
		finished.run();
		mgr.refreshLines(true);
		return msg;
	}

	/** Ends editing without a new value. */
	public void cancel() {
		finished.run();
	}
}
