/* Stand-in for the platform library's AbstractTransaction: one undo step, with nested operations. */
package de.evbenia.core.undo;

import java.util.ArrayList;
import java.util.List;

import de.evbenia.core.logging.II18nMsg;

/**
 * One step of an {@link UndoManager}. Changes added while the transaction is open are kept as
 * its nested {@link #operations}; by default undo takes them back in reverse order and redo
 * does them again in order.
 */
public abstract class AbstractTransaction implements IChangeOperation {

	/** nested changes, in the order they were made */
	public final List<IChangeOperation> operations = new ArrayList<IChangeOperation>();

	/** @return whether the transaction holds changes */
	public boolean hasEvents() {
		return !operations.isEmpty();
	}

	@Override
	public void undo() {
		for (int i = operations.size() - 1; i >= 0; i--)
			operations.get(i).undo();
	}

	@Override
	public void redo() {
		for (IChangeOperation op : operations)
			op.redo();
	}

	/** @return the message describing the change */
	public abstract II18nMsg getMsg();
}
