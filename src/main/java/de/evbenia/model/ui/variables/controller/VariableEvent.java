/*
 * Undoable record of one change to a variable facade, keyed by the change kind. The constructor
 * captures the new value from the facade, while the old value is assigned through the public
 * field. Undo and redo each write back the stored old or new value, or toggle the hidden flag for
 * creation and deletion, then call updateAndNotify so the controller and listeners see the result.
 */
package de.evbenia.model.ui.variables.controller;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;

/**
 * Change event for variables.
 * 
 * @see VariableEventKey
 * @see VariablesController
 */
public class VariableEvent extends AbstractTransaction {
	public final VariableFacade var;
	public final VariableEventKey type;
	
	/** Reference to the old text already set, if any. */ 
	public String oldValue;
	
	/** Reference to the new text already set, if any. */ 
	public String newValue;
	
	/**
	 * Basic constructor taking the variable the event is created for.
	 * 
	 * @param var
	 * 		changed variable
	 * @param type
	 * 		kind of change
	 */
	public VariableEvent(VariableFacade var, VariableEventKey type) {
		super();
		this.var = var;
		this.type = type;
		// The new value captured depends on the kind: the name, the type name or the rule text;
		// created and deleted leave it null.
		switch (type) {
		case nameChanged:
			newValue = var.name;
			break;
		case typeChanged:
			newValue = var.getType().getName();
			break;
		case ruleChanged:
			newValue = var.getRuleManager().getText();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean hasEvents() {
		return true;
	}

	@Override
	public void undo() {
		switch (type) {
		// Undo runs the first nested operation's undo before hiding, while redo unhides before
		// redoing it, so the two run in mirrored order.
		case created:
			if (!operations.isEmpty()) {
				operations.get(0).undo();
			}
			var.setHidden(true);
			break;
		case deleted:
			var.setHidden(false);
			break;
		case nameChanged:
			var.name = oldValue;
			break;
		case typeChanged:
			var.setBaseType(oldValue);
			break;
		case ruleChanged:
			var.setText(oldValue);
			break;
		default:
			break;
		
		}
		var.updateAndNotify();
	}

	@Override
	public void redo() {
		switch (type) {
		case created:
			var.setHidden(false);
			if (!operations.isEmpty()) {
				operations.get(0).redo();
			}
			break;
		case deleted:
			var.setHidden(true);
			break;
		case nameChanged:
			var.name = newValue;
			break;
		case typeChanged:
			var.setBaseType(newValue);
			break;
		case ruleChanged:
			var.setText(newValue);
			break;
		default:
			break;

		}
		var.updateAndNotify();
	}

	@Override
	public II18nMsg getMsg() {
		switch (type) {
		case created:
		case deleted:
			// The key itself serves as the message here, while the change kinds below pass the new
			// value as a message argument.
			return type;
		case nameChanged:
		case typeChanged:
		case ruleChanged:
			return new I18NMessage(type, newValue);
		default:
			return null;
		
		}
	}
	
	@Override
	public String toString() {
		// A nested operation supplies the description when one exists.
		if (!operations.isEmpty()) {
			return operations.get(0).toString();
		} else {
			return I18NMessages.getMessage(getMsg());
		}
	}
}
