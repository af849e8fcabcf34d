/* Stand-in for the platform library's II18nMsg: a message given by the key of its text. */
package de.evbenia.core.logging;

/**
 * A translatable message. {@link I18NMessages#getMessage(II18nMsg, Object...)} gives its text in
 * the current language.
 */
public interface II18nMsg {

	/** @return the key of the text in the message bundle */
	String getKey();
}
