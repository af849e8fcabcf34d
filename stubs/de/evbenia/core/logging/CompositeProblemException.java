/* Stand-in for the platform library's CompositeProblemException: one or more problems of an operation. */
package de.evbenia.core.logging;

/**
 * Reports that an operation failed with one or more problems; each problem is added as
 * suppressed exception.
 */
public class CompositeProblemException extends Exception {

	private static final long serialVersionUID = 1L;

	public CompositeProblemException(String message, Throwable... problems) {
		super(message, problems.length > 0 ? problems[0] : null);
		for (int i = 1; i < problems.length; i++)
			addSuppressed(problems[i]);
	}
}
