/* Stand-in for the platform library's IUndoListener: learns of changes of an undo manager's lists. */
package de.evbenia.core.undo;

/**
 * Told by an {@link UndoManager} when a step was committed, undone or redone, or the lists were
 * cleared.
 */
public interface IUndoListener {

	void undoListChanged(UndoManager mgr);
}
