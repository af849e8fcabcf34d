package de.evbenia.model.evaluation.entities.variables;

import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;

/**
 * A named navigation rule: {@link #path} leads from the elements of the base type {@link #type}
 * to the value of the variable.
 */
public class VariableDefinition {
	/** persistent id, 0 until assigned */
	public int id;
	public String name = "";
	/** name of the base type, "" if none */
	public String type = "";
	/** the base type as last evaluated, null if unknown */
	public TypeDefinition td;
	/** the rule text */
	public String path = "";

	private ParsedRule rule;

	/** @return the rule as last parsed, null if never parsed */
	public ParsedRule getRule() {
		return rule;
	}

	public void setRule(ParsedRule rule) {
		this.rule = rule;
	}
}
