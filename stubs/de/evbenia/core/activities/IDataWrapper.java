/* Stand-in for the platform library's IDataWrapper: a UI object that wraps a model element. */
package de.evbenia.core.activities;

/**
 * A UI object standing for a model element.
 *
 * @param <T> type of the element
 */
public interface IDataWrapper<T> {

	/** @return the wrapped element */
	T getElement();
}
