/* Stand-in for the platform library's InternalError: a state that the program should never reach. */
package de.evbenia.core.utils;

/**
 * Thrown on a state that the program should never reach (a program fault).
 */
public class InternalError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalError(String message) {
		super(message);
	}
}
