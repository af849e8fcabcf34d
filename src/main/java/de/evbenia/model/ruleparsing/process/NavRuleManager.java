package de.evbenia.model.ruleparsing.process;

import de.evbenia.core.text.managed.IChangeListener;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text of one navigation rule while it is shown and edited, and keeps it parsed against
 * the meta model (see {@link ParsedRule}). An edit that changes the text is reported to the
 * {@link IChangeListener listeners} with the text from before the edit.
 */
public class NavRuleManager {
	private final ValidationContext ctx;
	private final List<IChangeListener> listeners = new ArrayList<IChangeListener>();

	/** the base type given, null to take it from the text */
	private TypeDefinition baseType;
	private String text = "";
	/** the text before the current edit */
	private String remembered = "";
	private ParsedRule rule;
	/** the rule as bound by {@link #activateRule()}, null if not activated */
	private ParsedRule activated;
	/** the name of the base type when activated */
	private String activatedTypeName;
	/** true if the rules name their base type first: a type named first wins over the one set */
	private boolean namesBaseType;

	/**
	 * A manager for rules that name their base type first: a type named first overrides the one
	 * set by {@link #setBaseType(TypeDefinition)} where the text does not fit that one.
	 * 
	 * @param ctx	the context of the rule, may be null
	 */
	public NavRuleManager(ValidationContext ctx) {
		this(null, ctx);
		namesBaseType = true;
	}

	/**
	 * @param baseType	the type the rule starts at, may be null
	 * @param ctx		the context of the rule, may be null
	 */
	public NavRuleManager(TypeDefinition baseType, ValidationContext ctx) {
		this.ctx = ctx;
		this.baseType = baseType;
		parse();
		if (ctx != null)
			ctx.addRuleManager(this);
	}

	private void parse() {
		rule = new ParsedRule(baseType, text, ctx);
		// e.g. "Customer.name" for a rule set to start at "Order": the text now starts at Customer
		if (namesBaseType && rule.hasErrors() && !rule.typeInText) {
			ParsedRule named = new ParsedRule(null, text, ctx);
			if (named.typeInText)
				rule = named;
		}
	}

	public void addListener(IChangeListener listener) {
		listeners.add(listener);
	}

	/** @return the base type given or the one the text names (see {@link #NavRuleManager(ValidationContext)}); null if none */
	public TypeDefinition getBaseType() {
		return rule.baseType;
	}

	/** Sets the base type by name; an unknown name (or "") removes it. */
	public void setBaseType(String name) {
		setBaseType(ctx != null ? ctx.getType(name == null ? "" : name.trim()) : null);
	}

	public void setBaseType(TypeDefinition td) {
		baseType = td;
		parse();
	}

	/** Sets the text without reporting an edit, e.g. when showing a stored rule or on undo. */
	public void setInitialText(String text) {
		this.text = remembered = text == null ? "" : text;
		parse();
	}

	/** Remembers the current text as the one before the edit that starts now. */
	public void rememberCurrentText() {
		remembered = text;
	}

	/** Sets the edited text and reports the edit, see {@link #applyEdit()}. */
	public void applyText(String text) {
		this.text = text == null ? "" : text;
		parse();
		applyEdit();
	}

	/**
	 * Ends an edit: if the text differs from the one before the edit, the listeners get both.
	 */
	public void applyEdit() {
		if (text.equals(remembered))
			return;
		String old = remembered;
		remembered = text;
		for (IChangeListener listener : new ArrayList<IChangeListener>(listeners))
			listener.applyEdit(old, text);
	}

	/** Drops the edit: goes back to the text from before it. */
	public void reset() {
		text = remembered;
		parse();
	}

	public String getText() {
		return text;
	}

	/**
	 * @return the text with its line breaks (and the white space around them) made single spaces,
	 * 		with the new names of a rule still bound by {@link #activateRule()}
	 */
	public String getOneLineText() {
		return getTextForSave().replaceAll("\\s*\\R\\s*", " ");
	}

	/**
	 * @return the text to store: without white space at either end, with the new names of a
	 * 		rule still bound by {@link #activateRule()}
	 */
	public String getTextForSave() {
		if (activated != null)
			takeOverActivatedIndentString();
		return text.trim();
	}

	public ParsedRule getParsedRule() {
		return rule;
	}

	/** @return the path from the base type as far as it is correct, null without base type */
	public IOperand getCorrectPath() {
		return rule.getCorrectPath();
	}

	/**
	 * Binds the rule to the current types and properties, to be called before the meta model
	 * changes; {@link #takeOverActivatedIndentString()} then takes over their new names.
	 */
	public void activateRule() {
		parse();
		activated = rule;
		activatedTypeName = rule.baseType != null ? rule.baseType.getName() : null;
	}

	/**
	 * Rebuilds the text from the names of the types and properties bound by {@link #activateRule()},
	 * so that renames in the meta model show in the rule. Does not report an edit.
	 * 
	 * @return true if the text changed or the base type was renamed, so that the owner of the
	 * 		rule has to store it again
	 */
	public boolean takeOverActivatedIndentString() {
		if (activated == null)
			return false;
		ParsedRule old = activated;
		activated = null;
		String newText = old.getIndentString();
		if (newText != null && !newText.equals(getTextForSave())) {
			setInitialText(newText);
			return true;
		}
		return old.baseType != null && !old.baseType.getName().equals(activatedTypeName);
	}
}
