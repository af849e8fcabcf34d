package de.evbenia.model.ruleparsing.entities.parser;

import de.evbenia.model.ruleparsing.entities.constants.Tokens;

/**
 * One token of a rule text together with the text it covers.
 */
public class RulePartition {
	public final Tokens token;
	private final String text;

	public RulePartition(Tokens token, String text) {
		this.token = token;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
