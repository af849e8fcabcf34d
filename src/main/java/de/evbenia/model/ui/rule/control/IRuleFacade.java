package de.evbenia.model.ui.rule.control;

import de.evbenia.core.text.managed.IChangeListener;
import de.evbenia.model.evaluation.entities.operands.IOperand;
import de.evbenia.model.ruleparsing.process.NavRuleManager;

/**
 * Interface-definition to facade of rule-owners.
 */
public interface IRuleFacade extends IChangeListener {
	/**
	 * Returns the managed {@link NavRuleManager}.
	 *
	 * @return	null if not set. 
	 */
	public NavRuleManager getRuleManager();
	
	// some default lookups
	
	/**
	 * Shortcut-method for returning if there are errors in the associated rule-manager.
	 *
	 * @return	true iff yes.
	 */
	default boolean hasErrors() {
		NavRuleManager mgr = getRuleManager();
		// Without a manager this is false, not an error.
		return mgr != null && mgr.getParsedRule().hasErrors();
	}
	
	/**
	 * Shortcut-method for signal a rule-reset.
	 */
	default void reset() {
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.reset();
	}
	
	/**
	 * Shortcut-method for getting a rules text.
	 *
	 * @return	The text or, if impossible (e.g. no manager), the empty string.
	 */
	default String getText() {
		NavRuleManager mgr = getRuleManager();
		// Gives "" when there is no manager, so callers cannot tell a missing manager from empty
		// text.
		return mgr != null ? mgr.getOneLineText() : "";
	}
	
	/**
	 * Returns the text to persist.
	 *
	 * @return	either the text for saving or "". 
	 */
	default String getTextForSave() {
		NavRuleManager mgr = getRuleManager();
		return mgr != null ? mgr.getTextForSave() : "";
	}
	
	/**
	 * Shortcut for accessing the current path.
	 *
	 * @return	the path or null if impossible.
	 */
	default IOperand getPath() {
		NavRuleManager mgr = getRuleManager();
		// Null when no manager is set, as well as whatever the manager itself returns.
		return mgr != null ? mgr.getCorrectPath() : null;
	}
	
	/**
	 * Lets the manager remember the current text before editing.
	 * 
	 * @see NavRuleManager
	 */
	default void prepareEditing() {
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.rememberCurrentText();
	}
	
	/**
	 * Provides a default method to add listeners directly.
	 *
	 * @param listener	May start listening if the manager is identified.
	 */
	default void addListener(IChangeListener listener) {
		// With no manager the listener is silently not registered.
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.addListener(listener);
	}
	
	/**
	 * Signals a new basetype to the navigation rule manager.
	 *
	 * @param typeName	The name of the base type.
	 */
	default void setBaseType(String typeName) {
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.setBaseType(typeName);
	}
	
	/**
	 * Commands the facade to set its text (not its rule yet).
	 *
	 * @param text	to be signaled to the manager.
	 */
	default void setText(String text) {
		NavRuleManager mgr = getRuleManager();
		// Passes the text as initial text only; applyText and applyEdit are separate steps.
		if (mgr != null) mgr.setInitialText(text);
	}
	
	/**
	 * Default-setter.
	 *
	 * @param text	the text to apply.
	 */
	default void applyText(String text) {
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.applyText(text);
	}
	
	/**
	 * Default-edit-applier.
	 */
	default void applyEdit() {
		NavRuleManager mgr = getRuleManager();
		if (mgr != null) mgr.applyEdit();
	}
	
	/**
	 * Adapter-class to use the {@link IRuleFacade} default implementations.
	 */
	class RuleFacade implements IRuleFacade {
		/** The managed rule-manager. */
		private NavRuleManager mgr;
		
		/**
		 * Creates a new facade and registers it as listener of the manager. 
		 *
		 * @param mgr	the manager backing this facade.
		 */
		public RuleFacade(NavRuleManager mgr) {
			this.mgr = mgr;
			mgr.addListener(this);
		}
		
		/**
		 * {@inheritDoc} 
		 */
		@Override
		public NavRuleManager getRuleManager() {
			return mgr;
		}
		
		/**
		 * Ignores change notifications. 
		 */
		public void applyEdit(String old, String current) {}
	}
}
