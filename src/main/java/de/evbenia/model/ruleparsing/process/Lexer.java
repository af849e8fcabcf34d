package de.evbenia.model.ruleparsing.process;

import de.evbenia.model.ruleparsing.entities.constants.Tokens;
import de.evbenia.model.ruleparsing.entities.parser.RulePartition;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a rule text into {@link RulePartition partitions}, one per token.
 */
public class Lexer {

	/**
	 * Scans the whole text. The partitions cover it without gaps, e.g. "Order. customer" gives
	 * NAME "Order", DOT ".", WS " ", NAME "customer".
	 */
	public List<RulePartition> scan(String text) {
		List<RulePartition> parts = new ArrayList<RulePartition>();
		int i = 0, n = text.length();
		while (i < n) {
			int start = i;
			char c = text.charAt(i++);
			Tokens token;
			if (Character.isWhitespace(c)) {
				token = Tokens.WS;
				while (i < n && Character.isWhitespace(text.charAt(i)))
					i++;
			} else if (isNameStart(c)) {
				token = Tokens.NAME;
				while (i < n && isNamePart(text.charAt(i)))
					i++;
			} else if (Character.isDigit(c)) {
				token = Tokens.NUMBER;
				while (i < n && Character.isDigit(text.charAt(i)))
					i++;
			} else
				token = c == '.' ? Tokens.DOT : Tokens.OTHER;
			parts.add(new RulePartition(token, text.substring(start, i)));
		}
		return parts;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '#';
	}

	private static boolean isNamePart(char c) {
		return isNameStart(c) || Character.isDigit(c);
	}
}
