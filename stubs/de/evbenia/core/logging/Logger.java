/* Stand-in for the platform library's Logger: reports errors and shows messages to the user. */
package de.evbenia.core.logging;

import javax.swing.JOptionPane;

/**
 * Writes errors to the error stream and shows messages in Swing dialogs.
 */
public class Logger {

	/** Reports a failed operation. */
	public static void logError(CompositeProblemException e) {
		e.printStackTrace();
	}

	/** Reports an internal error (a program fault) found by source; e may be null. */
	public static void logInternalError(Object source, String text, Throwable e) {
		System.err.println("Internal error in " + (source == null ? null : source.getClass().getName()) + ": " + text);
		if (e != null)
			e.printStackTrace();
	}

	/** Shows an information to the user. */
	public static void showMessage(II18nMsg msg) {
		String text = I18NMessages.getMessage(msg);
		JOptionPane.showMessageDialog(null, text);
	}

	/**
	 * Shows the message; a confirm message asks the user.
	 * 
	 * @return true if the user answered yes (or the message is no question)
	 */
	public static boolean logMessage(Message m) {
		String text = I18NMessages.getMessage(m.text);
		if (!m.confirm) {
			JOptionPane.showMessageDialog(null, text);
			return true;
		}
		Object[] options = m.canCancel ? new Object[] { "Yes", no(m), "Cancel" } : new Object[] { "Yes", no(m) };
		int answer = JOptionPane.showOptionDialog(null, text, null, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		m.canceled = m.canCancel && (answer == 2 || answer == JOptionPane.CLOSED_OPTION);
		return answer == 0;
	}

	private static String no(Message m) {
		return m.noText == null ? "No" : I18NMessages.getMessage(m.noText);
	}
}
