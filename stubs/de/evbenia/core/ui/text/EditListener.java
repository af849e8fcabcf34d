/* Stand-in for the platform library's EditListener: told when an edited text is applied or cancelled. */
package de.evbenia.core.ui.text;

/**
 * Listener of a text editor: {@link #applyEditorValue()} when the user commits the text,
 * {@link #cancelEditing()} when the edit is dropped.
 */
public interface EditListener {
	/** @return false if the value was refused */
	boolean applyEditorValue();

	void cancelEditing();

	/** Edit listener that accepts every value and ignores cancelling. */
	class Stub implements EditListener {
		public boolean applyEditorValue() {
			return true;
		}

		public void cancelEditing() {
		}
	}
}
