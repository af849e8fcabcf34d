/* Stand-in for the platform library's InvalidArgumentException: an operation was given an argument it cannot take. */
package de.evbenia.core.utils;

/**
 * Thrown when an operation is given an argument it cannot take; callers must handle it.
 */
public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
