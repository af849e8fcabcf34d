package de.evbenia.model.ruleparsing.entities;

import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.IRuleInitializer;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;
import de.evbenia.model.ruleparsing.process.NavRuleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The scope rules are validated in: the types of the meta model and the variables defined. A
 * context with a {@link #parent} sees the parent's variables as well; the global context has none.
 * The context also knows the {@link NavRuleManager rule managers} working in it, to activate their
 * rules before the meta model changes (see {@link #activateRules()}).
 */
public class ValidationContext {
	/** the enclosing context, null for the global one */
	public ValidationContext parent;

	/** the variables defined in this context */
	public final List<VariableDefinition> variables = new ArrayList<VariableDefinition>();

	private final MetaModelManager mmm;

	private IRuleInitializer ruleInitializer;

	/** held weakly: a manager lives as long as the facade owning it */
	private final Set<NavRuleManager> ruleManagers = Collections.newSetFromMap(new WeakHashMap<NavRuleManager, Boolean>());

	/**
	 * @param mmm	gives the types of the meta model, may be null
	 */
	public ValidationContext(MetaModelManager mmm) {
		this.mmm = mmm;
	}

	/** Adds the variable unless it is in the context already. */
	public void addVariable(VariableDefinition var) {
		if (!variables.contains(var))
			variables.add(var);
	}

	public void removeVariable(VariableDefinition var) {
		variables.remove(var);
	}

	/** Removes all variables of this context. */
	public void clear() {
		variables.clear();
	}

	/** @return the variables of this context and of its parents */
	public List<VariableDefinition> getAllVariables() {
		List<VariableDefinition> all = new ArrayList<VariableDefinition>(variables);
		if (parent != null)
			all.addAll(parent.getAllVariables());
		return all;
	}

	/** @return the types rules of this context may start at: the user types of the meta model */
	public List<TypeDefinition> getAllAffectedTypes() {
		if (parent != null)
			return parent.getAllAffectedTypes();
		return mmm != null ? mmm.getUserTypes() : new ArrayList<TypeDefinition>();
	}

	/** @return the user type of that name, null if there is none */
	public TypeDefinition getType(String name) {
		for (TypeDefinition td : getAllAffectedTypes())
			if (td.getName().equals(name))
				return td;
		return null;
	}

	/** Parses the rules of all variables, see {@link #parseVariable(VariableDefinition)}. */
	public void parseAllVariables() {
		for (VariableDefinition var : variables)
			parseVariable(var);
	}

	/**
	 * Parses the path of the variable from its base type and sets its rule. If the rule names a
	 * known base type, it becomes the variable's type; an unknown type name is kept as it is.
	 */
	public void parseVariable(VariableDefinition var) {
		ParsedRule rule = new ParsedRule(getType(var.type), var.path, this);
		var.setRule(rule);
		var.td = rule.baseType;
		if (var.td != null)
			var.type = var.td.getName();
	}

	/** Sets who creates the rule managers of the global rules when they must be activated. */
	public void registerRuleInitializer(IRuleInitializer initializer) {
		ruleInitializer = initializer;
	}

	/** Called by every rule manager working in this context. */
	public synchronized void addRuleManager(NavRuleManager mgr) {
		ruleManagers.add(mgr);
	}

	private synchronized List<NavRuleManager> getRuleManagers() {
		return new ArrayList<NavRuleManager>(ruleManagers);
	}

	/**
	 * To be called before the meta model is changed: binds the rules of the variables and, after
	 * having them created by the registered initializer, of all rule managers to the current types
	 * and properties.
	 */
	public void activateRules() {
		parseAllVariables();
		if (ruleInitializer != null)
			ruleInitializer.initializeRuleManagers();
		for (NavRuleManager mgr : getRuleManagers())
			mgr.activateRule();
	}

	/**
	 * To be called after the meta model was changed: the variables take over the new names of the
	 * types and properties their rules were bound to, then they are parsed again. (The rule
	 * managers are updated by their owners, see {@link NavRuleManager#takeOverActivatedIndentString()}.)
	 */
	public void updatePaths() {
		for (VariableDefinition var : variables) {
			ParsedRule rule = var.getRule();
			if (rule != null && rule.baseType != null)
				var.type = rule.baseType.getName();
			if (rule != null && !rule.hasErrors())
				var.path = rule.getIndentString();
		}
		parseAllVariables();
	}
}
