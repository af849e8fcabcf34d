package de.evbenia.model.ruleparsing.entities.parser;

import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.evaluation.entities.operands.PathOperand;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.constants.Tokens;
import de.evbenia.model.ruleparsing.process.Lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation rule parsed against the meta model. The rule is a path of property names,
 * separated by dots, that starts at a base type, e.g. "customer.name" from the base type
 * "Order". The path may name its base type first ("Order.customer.name"); a rule without a given
 * base type must do so. Parsing stops at the first part that does not fit the meta model.
 */
public class ParsedRule {
	/** the type the path starts at, null if none is given or named */
	public final TypeDefinition baseType;
	/** true if the text starts with the name of the base type */
	public final boolean typeInText;
	/** the properties of the path, as far as they were found */
	public final List<PropertyDefinition> path = new ArrayList<PropertyDefinition>();
	/** the first partition that does not fit, null if the rule is correct */
	public final RulePartition error;

	/**
	 * Parses the text.
	 * 
	 * @param base	the base type, null to take it from the first name of the text
	 * @param text	the rule text, null or blank for an empty rule
	 * @param ctx	gives the types by name, may be null
	 */
	public ParsedRule(TypeDefinition base, String text, ValidationContext ctx) {
		List<RulePartition> parts = new Lexer().scan(text == null ? "" : text);
		parts.removeIf(p -> p.token == Tokens.WS);

		// the first name is taken as the base type if it names it (and no property of it)
		boolean named = false;
		if (!parts.isEmpty() && parts.get(0).token == Tokens.NAME) {
			String first = parts.get(0).getText();
			if (base == null) {
				base = ctx != null ? ctx.getType(first) : null;
				named = base != null;
			} else
				named = base.getName().equals(first) && base.getPropDef(first) == null;
		}
		baseType = base;
		typeInText = named;

		RulePartition err = null;
		TypeDefinition type = base;
		boolean needDot = named;
		for (int i = named ? 1 : 0; i < parts.size() && err == null; i++) {
			RulePartition part = parts.get(i);
			if (needDot) {
				if (part.token != Tokens.DOT)
					err = part;
				needDot = false;
				continue;
			}
			PropertyDefinition pd = (part.token == Tokens.NAME && type != null) ? type.getPropDef(part.getText()) : null;
			if (pd == null)
				err = part;
			else {
				path.add(pd);
				type = pd.getType();
				needDot = true;
			}
		}
		// a path must not end with a dot
		if (err == null && !needDot && !parts.isEmpty())
			err = parts.get(parts.size() - 1);
		error = err;
	}

	/** @return true if the rule does not fit the meta model */
	public boolean hasErrors() {
		return error != null;
	}

	/**
	 * @return the path from the base type as far as it is correct, null without base type
	 */
	public IOperand getCorrectPath() {
		return baseType != null ? new PathOperand(baseType, path) : null;
	}

	/**
	 * Builds the text of the rule from the current names of its base type and properties, so it
	 * follows renames in the meta model.
	 * 
	 * @return the text, null if the rule has errors
	 */
	public String getIndentString() {
		if (hasErrors())
			return null;
		List<String> names = new ArrayList<String>();
		if (typeInText)
			names.add(baseType.getName());
		for (PropertyDefinition pd : path)
			names.add(pd.getName());
		return String.join(".", names);
	}
}
