/* Stand-in for the platform library's I18NWrapper: a message whose text is given as is. */
package de.evbenia.core.logging;

/**
 * A message holding a ready text (e.g. a name) that is shown as it is, in every language. Its key
 * is the text. Wrappers sort by their texts.
 */
public class I18NWrapper implements II18nMsg, Comparable<I18NWrapper> {

	public final String text;

	public I18NWrapper(String text) {
		this.text = text;
	}

	@Override
	public String getKey() {
		return text;
	}

	@Override
	public int compareTo(I18NWrapper o) {
		return String.valueOf(text).compareTo(String.valueOf(o.text));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof I18NWrapper && java.util.Objects.equals(text, ((I18NWrapper) o).text);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(text);
	}

	@Override
	public String toString() {
		return text;
	}
}
