/* Stand-in for the platform library's UndoManager: the undo and redo lists of one editor. */
package de.evbenia.core.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the undo steps of an editor. {@link #addTransaction} opens a transaction, or nests the
 * given one into the open transaction; each {@link #commitTransaction()} closes one such level,
 * and closing the outermost puts the open transaction on the undo list as one step.
 * {@link #addAndCommitTransaction} adds a step that needs no closing: nested if a transaction is
 * open, else directly onto the undo list. A new step clears the redo list.
 */
public class UndoManager {

	/** undo steps, oldest first */
	public final List<AbstractTransaction> undoList = new ArrayList<AbstractTransaction>();
	/** redo steps, the next one last */
	public final List<AbstractTransaction> redoList = new ArrayList<AbstractTransaction>();

	private AbstractTransaction open;
	private int depth;

	/** Opens the transaction, or nests it into the open one (each call needs one commit). */
	public synchronized void addTransaction(AbstractTransaction tr) {
		if (open == null)
			open = tr;
		else
			open.operations.add(tr);
		depth++;
	}

	/** Adds a finished step: nested into the open transaction, or directly as undo step. */
	public synchronized void addAndCommitTransaction(AbstractTransaction tr) {
		if (open != null)
			open.operations.add(tr);
		else
			push(tr);
	}

	/** Closes one level; closing the outermost puts the open transaction on the undo list. */
	public synchronized void commitTransaction() {
		if (depth > 0 && --depth == 0) {
			AbstractTransaction tr = open;
			open = null;
			push(tr);
		}
	}

	private void push(AbstractTransaction tr) {
		undoList.add(tr);
		redoList.clear();
	}

	/** @return whether there is a step to undo */
	public synchronized boolean hasUndoTransactions() {
		return !undoList.isEmpty();
	}

	/** Forgets all undo and redo steps (an open transaction stays open). */
	public synchronized void clearUndoList() {
		undoList.clear();
		redoList.clear();
	}

	/** Takes the last step back (an open transaction is closed first). */
	public synchronized void undo() {
		closeOpen();
		if (undoList.isEmpty())
			return;
		AbstractTransaction tr = undoList.remove(undoList.size() - 1);
		tr.undo();
		redoList.add(tr);
	}

	/** Does the last undone step again. */
	public synchronized void redo() {
		if (redoList.isEmpty())
			return;
		AbstractTransaction tr = redoList.remove(redoList.size() - 1);
		tr.redo();
		undoList.add(tr);
	}

	/** Takes all steps back, newest first, and forgets them. */
	public synchronized void rollBackAll() {
		closeOpen();
		for (int i = undoList.size() - 1; i >= 0; i--)
			undoList.get(i).undo();
		clearUndoList();
	}

	private void closeOpen() {
		if (open != null) {
			depth = 1;
			commitTransaction();
		}
	}

	/** @return every undo step followed by its nested operations, oldest first */
	public synchronized List<IChangeOperation> getAllEvents() {
		List<IChangeOperation> all = new ArrayList<IChangeOperation>();
		for (AbstractTransaction tr : undoList) {
			all.add(tr);
			all.addAll(tr.operations);
		}
		return all;
	}
}
