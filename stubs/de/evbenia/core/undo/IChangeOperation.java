/* Stand-in for the platform library's IChangeOperation: a change that can be undone and redone. */
package de.evbenia.core.undo;

/**
 * A change that can be taken back and done again.
 */
public interface IChangeOperation {

	/** Takes the change back. */
	void undo();

	/** Does the change again after {@link #undo()}. */
	void redo();
}
