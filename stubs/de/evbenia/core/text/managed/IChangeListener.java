/* Stand-in for the platform library's IChangeListener: learns of a finished edit of a managed text. */
package de.evbenia.core.text.managed;

/**
 * Told when an edit of a managed text is finished and changed the text.
 */
public interface IChangeListener {

	/**
	 * @param old     the text before the edit
	 * @param current the text after it
	 */
	void applyEdit(String old, String current);
}
