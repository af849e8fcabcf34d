package de.evbenia.model.ui.variables.controller;

import de.evbenia.core.logging.II18nMsg;

/**
 * Change event keys for variables.
 * 
 * @see VariableEvent
 * @see VariablesController
 */
public enum VariableEventKey implements II18nMsg {
	/**
	 * getKey returns these strings as message keys, so each must match an entry in the message
	 * resources.
	 */
	created("VariableChangeEvent.created.Text"), //$NON-NLS-1$
	deleted("VariableChangeEvent.deleted.Text"), //$NON-NLS-1$
	nameChanged("VariableChangeEvent.nameChanged.Text"), //$NON-NLS-1$
	typeChanged("VariableChangeEvent.typeChanged.Text"), //$NON-NLS-1$
	ruleChanged("VariableChangeEvent.ruleChanged.Text"); //$NON-NLS-1$

	public final String name;
	
	private VariableEventKey(String name) {
		this.name = name;
	}
	
	@Override
	public String getKey() {
		return name;
	}
}
