/* Stand-in for the platform library's I18NMessages: text lookup of message keys in the current language. */
package de.evbenia.core.logging;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the texts of message keys from the bundle "messages" (messages.properties and its
 * language variants) in the current language, with the arguments filled in by
 * {@link MessageFormat} (so a quote in a text is written twice). A key without text is shown as the key itself.
 */
public class I18NMessages {

	/** the current language (ISO code) */
	public static String language = Locale.getDefault().getLanguage();

	/** Sets the current language (ISO code, e.g. "de" or "en"). */
	public static void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * @param msg  the message; a {@link I18NWrapper} gives its text, a {@link I18NMessage} its own
	 *             arguments
	 * @param args arguments of the text, used when the message brings none
	 * @return the text in the current language, "" for no message or no text
	 */
	public static String getMessage(II18nMsg msg, Object... args) {
		if (msg == null)
			return "";
		if (msg instanceof I18NWrapper)
			return ((I18NWrapper) msg).text != null ? ((I18NWrapper) msg).text : "";
		if (msg instanceof I18NMessage) {
			I18NMessage m = (I18NMessage) msg;
			return getMessage(m.msg, m.args != null && m.args.length > 0 ? m.args : args);
		}
		String text;
		try {
			text = ResourceBundle.getBundle("messages", new Locale(language)).getString(msg.getKey());
		} catch (MissingResourceException e) {
			return msg.getKey();
		}
		return new MessageFormat(text, new Locale(language)).format(args);
	}
}
