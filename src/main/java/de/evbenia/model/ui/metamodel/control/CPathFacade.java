package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * Control path definition model object for UI.
 */
public class CPathFacade extends PropertyFacade {

	/**
	 * UI-processable representation of controlled path.
	 */
	private IRuleFacade.RuleFacade controlledPath;
	
	/**
	 * Constructor for user-defined control paths.
	 * @param type reference to owning type object.
	 */
	public CPathFacade(TypeFacade type) {
		super(type);
		// Control paths are created with copy switched off.
		copy = false;
	}
	
	public void refresh() {
		super.refresh();
		// fixedValues are cleared on refresh, and the path text is reloaded from the stored
		// values.
		fixedValues = null;
		getControlledPathFacade().setText(pd.getValues());
	}
	
	public void initializeNew() {
		// Called for its side effect: the path facade exists before the name is reset to empty.
		getControlledPathFacade();
		name = "";
	}
	
	public void update() {
		super.update();
		// super.update runs first, then the current path text is written into the stored values.
		pd.setValues(getPath());
	}
	
	/**
	 * @return path represented by {@link #controlledPath} property.
	 */
	public String getPath() {
		return getControlledPathFacade().getText();
	}
	
	/**
	 * @return facade representing the controlled path of this property.
	 */
	public IRuleFacade.RuleFacade getControlledPathFacade() {
		if (controlledPath == null) {
			// Without a validation manager the rule manager is built with a null context.
			ValidationContext ctx = (type.controller.vmgr != null) ? type.controller.vmgr.globalContext.validationCtx : null;
			controlledPath = new IRuleFacade.RuleFacade (new NavRuleManager (type.td, ctx)) {
				public void applyEdit(String old, String current) {
					// Edits are passed to the type with the previous text, e.g. for undo.
					CPathFacade.this.type.setControlledPath(CPathFacade.this, old);
				}
			};
		}
		return controlledPath;
	}
	
	/**
	 * Delegates renaming of this control path to {@link TypeFacade#setControlledPathName}.
	 * @param text new control path name to set.
	 */
	public void setName(String text) {
		type.setControlledPathName(this, text);
	}
	
	/**
	 * Creates the message describing this control path.
	 * @return message naming type and control path.
	 */
	private II18nMsg getMsg() {
		// The type name and control path name are joined with a dot, e.g. "Order" and "items" give
		// "Order.items".
		String name = type.name + "." + this.name;
		return new I18NMessage (I18NKeys.property, new Object[] {name});
	}
	
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}
}
