package de.evbenia.model.ui;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.metamodel.process.IRuleInitializer;
import de.evbenia.model.ui.handlers.OpenArchiveHistoryHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelEditorHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelFromIconHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelWindowHandler;
import de.evbenia.model.ui.handlers.OpenModelHistoryDialogHandler;
import de.evbenia.model.ui.handlers.OpenParametricFilterDialogHandler;
import de.evbenia.model.ui.handlers.OpenParametricFilterEditorHandler;
import de.evbenia.model.ui.handlers.OpenVariablesDialogHandler;
import de.evbenia.model.ui.variables.controller.VariablesController;
import de.evbenia.model.variables.process.VariablesManager;

/**
 * Base component for all model-related UI actions, including the dialogs to:
 * <ul>
 * <li> Edit the meta model
 * <li> Manage global variables
 * <li> Manage parametric filters
 * </ul>
 * 
 * The component uses handlers to listen for corresponding events and react accordingly.
 * 
 *
 */
public class ModelApplicationComponent implements IApplicationComponent, IRuleInitializer {
	
	/** the current environment */
	private Environment env;

	/** component that is notified by rule changes */
	private GlobalRulesUpdater updater;

	/** 
	 * @see de.evbenia.environment.IApplicationComponent#getId()
	 */
	@Override
	public String getId() {
		// The id is the simple class name, so renaming the class changes the id.
		return getClass().getSimpleName();
	}

	/** 
	 * @see de.evbenia.environment.IApplicationComponent#getPriorityLevel()
	 */
	@Override
	public double getPriorityLevel() {
		return 10.0;
	}

	/** 
	 * @see de.evbenia.environment.IApplicationComponent#initialize(Environment)
	 */
	@Override
	public void initialize( Environment env ) {
		// Kept for start() and for the lazily created updater; start() must therefore run after
		// initialize().
		this.env = env;
		
		// Every handler receives this component, and dispose() removes handlers by the same
		// reference.
		CommandDistributor.addHandler(new OpenMetaModelEditorHandler(this));
		CommandDistributor.addHandler(new OpenMetaModelWindowHandler(this, env));
		CommandDistributor.addHandler(new OpenMetaModelFromIconHandler(this, env));

		CommandDistributor.addHandler(new OpenVariablesDialogHandler(this, env));
		CommandDistributor.addHandler(new OpenParametricFilterDialogHandler(this, env));
		CommandDistributor.addHandler(new OpenParametricFilterEditorHandler(this));
		CommandDistributor.addHandler(new OpenModelHistoryDialogHandler(this, env));
		CommandDistributor.addHandler(new OpenArchiveHistoryHandler(this, env));
	}
	
	@Override
	public void start() {
		// Register model component as rule initialization stub
		VariablesManager mgr = (VariablesManager) env.getComponent("VariablesManager");
		// Registration makes this component the rule initializer; env must already be set by
		// initialize().
		mgr.globalContext.validationCtx.registerRuleInitializer(this);
	}

	/** 
	 * @see de.evbenia.environment.IApplicationComponent#dispose()
	 */
	@Override
	public void dispose() {
		CommandDistributor.removeHandler(this);
		Notifier.removeListener(this);
		// the updater's listeners, if rule initialization or the variables dialog created it
		if (updater != null)
			Notifier.removeListener(updater);
	}
	
	/**
	 * @return The {@link VariablesController} for all global variables managed in the system.
	 */
	public VariablesController getGlobalVariablesController() {
		// The first call creates the updater, which hooks its notification listeners.
		return getUpdater().getGlobalVariablesController();
	}
	
	/**
	 * @return Get the updater component for global model rules (creating it lazily if not already exists)
	 */
	private synchronized GlobalRulesUpdater getUpdater() {
		// Synchronized so that only one updater exists, since each new updater would register its
		// four listeners again.
		if (updater == null)
			updater = new GlobalRulesUpdater(env);
		return updater;
	}
	
	/** 
	 * @see de.evbenia.model.metamodel.process.IRuleInitializer#initializeRuleManagers()
	 */
	@Override
	public void initializeRuleManagers() {
		// set up all model rule managers (filter, variables)
		getUpdater().initializeAllGlobalRules();
	}

}
