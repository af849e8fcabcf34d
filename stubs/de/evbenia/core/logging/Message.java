/* Stand-in for the platform library's Message: a message to the user, e.g. a question to confirm. */
package de.evbenia.core.logging;

/**
 * A message shown to the user by {@link Logger#logMessage(Message)}. A confirm message asks a
 * yes/no question; with {@link #canCancel} it may also be cancelled, which sets {@link #canceled}.
 */
public class Message {

	/** the text shown */
	public II18nMsg text;
	/** whether it asks a yes/no question */
	public boolean confirm;
	/** text of the "no" answer, null for the plain "No" */
	public II18nMsg noText;
	/** whether a cancel answer is offered */
	public boolean canCancel;
	/** set when the user cancelled */
	public boolean canceled;

	public Message(II18nMsg text) {
		this.text = text;
	}

	/** @return a yes/no question with the given text */
	public static Message createConfirmMessage(II18nMsg text) {
		Message m = new Message(text);
		m.confirm = true;
		return m;
	}
}
