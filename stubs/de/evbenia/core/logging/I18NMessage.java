/* Stand-in for the platform library's I18NMessage: a message key together with its arguments. */
package de.evbenia.core.logging;

/**
 * A message key with the arguments that fill its text's placeholders ({0}, {1}, ...).
 */
public class I18NMessage implements II18nMsg {

	public final II18nMsg msg;
	public final Object[] args;

	public I18NMessage(II18nMsg msg, Object... args) {
		this.msg = msg;
		this.args = args;
	}

	@Override
	public String getKey() {
		return msg.getKey();
	}

	@Override
	public String toString() {
		return I18NMessages.getMessage(this);
	}
}
