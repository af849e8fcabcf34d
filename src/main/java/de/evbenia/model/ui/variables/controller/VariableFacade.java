package de.evbenia.model.ui.variables.controller;

import de.evbenia.core.facades.IFacade;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.control.IDataElement;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.ui.rule.control.IRuleFacade;
import de.evbenia.model.variables.process.VariablesManager;

/**
 * Facade for an underlying {@link VariableDefinition}. Offers methods to view and edit variables,
 * returns changes to the controller for further processing.
 * 
 * @see VariablesController
 */
public class VariableFacade implements IFacade<VariableDefinition>, IDataElement, IRuleFacade {
	private VariableDefinition var;
	
	private final VariablesController controller; 
	
	
	/** Current name of the facaded variable. */
	public String name = ""; //$NON-NLS-1$
	private NavRuleManager ruleMgr;
	
	/**
	 * Hidden, temporary state in order to mark this variable as deleted. Updates have to consider this flag.
	 */
	public transient boolean hidden; 
	
	/**
	 * Constructor taking all relevant information for the initial creation of the facade.
	 * 
	 * @param var
	 * 		variable definition used to collect all initial data
	 * @param controller
	 * 		used to connect the control-related details of the variable
	 * @param ctx
	 * 		validation context for the rule manager
	 */
	public VariableFacade(VariableDefinition var, VariablesController controller, ValidationContext ctx) {
		super();
		this.var = var;
		this.controller = controller;
		this.ruleMgr = new NavRuleManager(ctx);
		ruleMgr.addListener(this);
	}
	
	@Override
	public VariableDefinition getElement() {
		return var;
	}
	
	/**
	 * Returns the hidden state.
	 * 
	 * @see #hidden
	 */
	public boolean isHidden() {
		return hidden;
	}
	
	/**
	 * Sets the hidden state, updates the variables in context accordingly.
	 * This method is used from the controller when deleting variables or undo changes.
	 * 
	 * @param hidden
	 * 		New hidden state.
	 */
	public void setHidden(boolean hidden) {
		// Every call refreshes the context variables, even when the state does not change.
		this.hidden = hidden;
		controller.updateVariablesInContext();
	}
	
	/** Returns the current base type of the variable, if any. */
	public TypeDefinition getType() {
		// The type is held by the rule manager, not by the definition, and it is null while no
		// base type is set.
		return ruleMgr.getBaseType();
	}
	
	/** 
	 * Returns the current path up to the target of the variable, may be {@code null}.
	 */
	public IOperand getCorrectPath() {
		// update() writes the facade state into the definition as a side effect, and creates one
		// if none exists.
		ParsedRule rule = update().getRule();
		 if (rule != null) {
			 return rule.getCorrectPath();
		 }
		 return null;
	}
	
	@Override
	public NavRuleManager getRuleManager() {
		return ruleMgr;
	}
	
	/** Reports the edited rule text to the controller. */
	@Override
	public void applyEdit(String old, String current) {
		// Only the old text is passed on. The current text is not used here.
		controller.variableRuleChanged(this, old);
	}
	
	/**
	 * Updates all data and notifies all relevant objects about all changes. Can be invoked from
	 * other model parts, for example in case a variable was used in the context of another entity.
	 */
	public void updateAndNotify() {
		controller.updateVariable(this);
		// MODIFIED is sent every time. The global-variables notice is sent only when the
		// controller has a manager.
		Notifier.notify(controller.MODIFIED);
		if (controller.mgr != null) {
			Notifier.notify(VariablesManager.GLOBAL_VARS_CHANGED);
		}
	}
	
	/**
	 * Sets {@code name} as new name.
	 * 
	 * @param name
	 * 		New name
	 */
	public void setName(String name) {
		// The name is trimmed before comparing, so whitespace-only changes are not reported. The
		// field itself is not assigned here, which is left to the controller.
		name = name.trim();
		if (!this.name.equals(name)) {
			controller.variableNameChanged(this, name);
		}
	}
	
	/**
	 * Sets {@code name} as base type of this variable.
	 * 
	 * @param name
	 * 		New type name
	 */
	public void setType(String name) {
		TypeDefinition td = getType();
		// The comparison uses the trimmed name, but the untrimmed name is passed on. A variable
		// without a type always reports a change.
		if (td == null || !td.getName().equals(name.trim())) {
			controller.variableTypeChanged(this, name);
		}
	}
	
	/**
	 * Updates all values based on the current model data.
	 */
	public void refresh() {
		// Without a definition, refresh leaves all values as they are.
		if (var != null) {
			ruleMgr.setBaseType(var.type);
			name = var.name;
			ruleMgr.setInitialText(var.path);
		}
	}
	
	/**
	 * Updates the underlying {@link VariableDefinition} instance based on the current facade content
	 * and returns the results.
	 */
	public VariableDefinition update() {
		// A definition is created lazily for new variables on their first update.
		if (var == null) {
			var = new VariableDefinition();
		}
		var.name = name;
		TypeDefinition td = getType();
		var.td = td;
		// Without a base type the stored type is an empty string.
		var.type = td != null ? td.getName() : ""; //$NON-NLS-1$
		var.path = ruleMgr.getTextForSave();
		var.setRule(ruleMgr.getParsedRule());
		return var;
	}
}
