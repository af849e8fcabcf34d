package de.evbenia.model.evaluation.formatting;

/**
 * Formats values (e.g. property values or evaluation results) by a pattern. The pattern is
 * kept in a stored form ({@link #getPattern()}, "" for the default pattern) and shown in a
 * visible form ({@link #getVisiblePattern()}) that may depend on the language.
 */
public interface IEvalResultFormatter {

	/** change type: the pattern was edited */
	int PATTERN_CHANGED = 0;
	/** change type: the locale was edited */
	int LOCALE_CHANGED = 1;
	/** change type: the display of zero values was switched */
	int NO0VALUES_CHANGED = 2;

	/**
	 * Listener to edits of the formatter.
	 */
	interface ChangeListener {
		/**
		 * @param oldPattern the stored pattern before the edit
		 * @param changetype what was edited (PATTERN_CHANGED, LOCALE_CHANGED, NO0VALUES_CHANGED)
		 */
		void changed(String oldPattern, int changetype);
	}

	void addChangeListener(ChangeListener listener);

	/**
	 * @return the pattern in stored form, "" for the default pattern
	 */
	String getPattern();

	/**
	 * Sets the pattern in stored form without notifying the listeners; null or an invalid
	 * pattern stands for the default pattern.
	 */
	void setPattern(String pattern);

	/**
	 * Sets the pattern as entered by the user in visible form and notifies the listeners if the
	 * stored pattern changed. An invalid pattern is ignored.
	 */
	void editPattern(String text);

	/**
	 * @return the pattern as shown to the user (the default pattern if none is set)
	 */
	String getVisiblePattern();

	/**
	 * @return whether no own pattern is set
	 */
	boolean isDefaultPattern();

	/**
	 * @return the value as text, "" for null
	 */
	String format(Object value);
}
