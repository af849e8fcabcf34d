package de.evbenia.model.ui;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.filters.control.ParametricFilterExplorerConnector;
import de.evbenia.model.ui.variables.controller.VariablesController;
import de.evbenia.model.variables.process.VariablesManager;

/**
 * Necessary operations to adjust the model rules have to occur when the {@link MetaModelManager} dispatched some
 * changes and data found in {@link VariablesManager} and {@link ParametricFiltersManager} must be adjusted.
 * 
 * @see #getGlobalVariablesController()
 * 
 *
 */
public class GlobalRulesUpdater {
	private ParametricFiltersManager pMgr;
	private VariablesManager varMgr;
	
	private VariablesController varController;
	private ParametricFilterExplorerConnector pConnector;

	/**
	 * Create a new object that handles the updating of the rule UIs when the
	 * ruled elements (types) were changed.
	 */
	public GlobalRulesUpdater( Environment env ) {
		// Both managers are looked up by component name and cast; a component registered under
		// another type fails here with a ClassCastException.
		pMgr = (ParametricFiltersManager) env.getComponent("ParametricFiltersManager");
		varMgr = (VariablesManager) env.getComponent("VariablesManager");
		// Listeners are registered with this updater as their owner, once per instance.
		hookListeners();
	}
	
	/**
	 * Initializes the rules managed by this {@link GlobalRulesUpdater}.
	 * The {@link ModelApplicationComponent} registers itself as rule initializer
	 * and calls this method.
	 */
	public void initializeAllGlobalRules() {
		// Creates the variables controller if absent; unlike the filter connector, it is never
		// replaced afterwards.
		getGlobalVariablesController();
		// A fresh connector on each call; updatePaths disposes it and sets it to null, so filter
		// paths are refreshed again only after this method runs anew.
		pConnector = new ParametricFilterExplorerConnector(pMgr);
		pConnector.refresh();
	}
	
	/**
	 * Update all {@link VariablesManager} and {@link ParametricFiltersManager} UIs and
	 * optionally persist their data.
	 * 
	 * @param persistFiles If true, the global {@link VariablesManager} and {@link ParametricFiltersManager} 
	 * 			data is persisted.
	 */
	private void updatePaths( boolean persistFiles ) {
		// the parametric filter connector is disposed and has to be recreated on next use
		if (varController != null)
			varController.updatePaths();
		if (pConnector != null){
			pConnector.updatePaths();
			pConnector.dispose();
			pConnector = null;
		}
		// Only handlers that pass true persist, and filters are written before global variables.
		if (persistFiles){
			pMgr.persistFilters();
			varMgr.persistGlobalVariables();
		}
	}

	/**
	 * Get the controller for the UI dialog that manages all globally defined variables.
	 * 
	 * @return Singleton controller for all globally defined variables.
	 */
	public VariablesController getGlobalVariablesController() {
		if (varController == null) {
			varController = new VariablesController(varMgr);
			varController.initialize(varMgr);
		}
		return varController;
	}
	
	// Listen to changes in the model
	private void hookListeners() {
		// Three handlers pass 4 as the third argument; the GLOBAL_VARS_CHANGED handler uses the
		// two-argument form.
		Notifier.addListener(new Listener(this, MetaModelManager.MM_CHANGED, 4) {
			@Override
			public void handleEvent( Notifier.Notification event ) {
				// update all rules and persist them
				updatePaths(true);
			}
		});
		
		Notifier.addListener(new Listener(this, VariablesManager.GLOBAL_VARS_CHANGED) {
			@Override
			public void handleEvent( Notifier.Notification event ) {
				// update all rules without persisting them
				updatePaths(false);
			}
		});
		
		Notifier.addListener(new Listener(this, VariablesManager.GLOBAL_VARS_CHANGED_PERMANENTLY, 4) {
			@Override
			public void handleEvent( Notifier.Notification event ) {
				// update all rules and persist them
				updatePaths(true);
			}
		});
		
		Notifier.addListener(new Listener(this, VariablesManager.PERSIST_GLOBAL_VARS_CHANGES, 4) {
			@Override
			public void handleEvent( Notifier.Notification event ) {
				// update all rules and persist them
				updatePaths(true);
			}
		});
	}

}
