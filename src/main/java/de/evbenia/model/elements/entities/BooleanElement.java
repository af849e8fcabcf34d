package de.evbenia.model.elements.entities;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;

/**
 * A truth value. Its text is the label of {@link Labels}.
 */
public class BooleanElement implements IFieldEntry {

	/**
	 * The texts of the two values.
	 */
	public enum Labels implements II18nMsg {
		trueValue("BooleanElement.trueValue.Label"),
		falseValue("BooleanElement.falseValue.Label");

		private final String key;

		private Labels(String key) {
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}
	}

	private final boolean value;

	public BooleanElement(boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	/**
	 * @return the text of the value in the current language
	 */
	@Override
	public String toString() {
		return I18NMessages.getMessage(value ? Labels.trueValue : Labels.falseValue);
	}
}
