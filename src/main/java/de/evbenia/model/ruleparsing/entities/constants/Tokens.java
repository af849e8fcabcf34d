package de.evbenia.model.ruleparsing.entities.constants;

/**
 * The tokens of the rule language, as found by the {@link de.evbenia.model.ruleparsing.process.Lexer}.
 */
public enum Tokens {
	/** a name of a type, property or variable: a letter, '_' or '#', then letters, digits, '_' or '#' */
	NAME,
	/** a run of digits */
	NUMBER,
	/** the '.' between the steps of a path */
	DOT,
	/** a run of white space */
	WS,
	/** any other single character */
	OTHER;

	/**
	 * Removes every character that may not appear in a name, keeping letters, digits, '_', '#' and
	 * white space. For example "Sales (2024)!" gives "Sales 2024".
	 */
	public static String removeSpecialChars(String text) {
		return text.replaceAll("[^\\p{L}\\p{N}_#\\s]", "");
	}
}
