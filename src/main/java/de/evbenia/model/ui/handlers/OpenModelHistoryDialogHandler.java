/*
 * Opens the model history dialog, and enables the command only for users who are not restricted
 * once a data-history change has been reported. The two listeners share the loaded and isGuest
 * flags, and each recomputes enablement from the other's flag. As a result, the command comes on
 * after whichever of the two events arrives second. Execute reuses the dialog registered under its
 * key or builds a new one when none is registered.
 */
package de.evbenia.model.ui.handlers;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.environment.Environment;
import de.evbenia.model.history.persistence.DataHistoryPersistor;
import de.evbenia.model.ui.history.view.ModelHistoryDialog;

/**
 * Commandhandler that can be used to open the {@link ModelHistoryDialog} 
 * during runtime. To be more specific, this handler creates the window object
 * and lets the {@link WindowsManager} display the window.
 */

public class OpenModelHistoryDialogHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open model history dialog");
	
	private final Environment env;
		
	/**
	 * isGuest starts true, so a history change before any role change does not enable the command.
	 */
	private boolean loaded, isGuest = true;	
	
	public OpenModelHistoryDialogHandler(Object owner, Environment env) {		
		super(owner, COMMAND);
		this.env = env;		
		hookListeners();
	}	

	/** (non-Javadoc)
	 * 
	 * @see de.evbenia.core.commands.CommandHandler#execute(de.evbenia.core.activities.ActivityContext)	 
	 */	
	@Override
	public void execute(ActivityContext ctx) {
		
		WindowsManager windowsMgr = WindowsManager.getDefault();		
		ModelHistoryDialog window = (ModelHistoryDialog) windowsMgr.getWindow(ModelHistoryDialog.KEY);
		
		// A dialog built here is only passed to openDialog; this handler keeps no reference to it.
		if(window == null) 
			window = new ModelHistoryDialog(env);		
		
		try {
			
			windowsMgr.openDialog(window);
			
		} catch (CompositeProblemException e) {
			// Open failures are logged, not rethrown.
			Logger.logError(e);
		}		
	}		
		
	private void hookListeners() {		 
		
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {
			
			@Override
			public void handleEvent(Notifier.Notification event) {
				// The role event's own data is not read; restriction is asked through a separate
				// check notification and its doit flag.
				isGuest = !Notifier.notify(IAccessControlEvents.CHECK_NOT_RESTRICTED_USER).doit;
				if(loaded)
					setEnabled(!isGuest);
			}
		});
		
		Notifier.addListener(new Listener(this, DataHistoryPersistor.DATA_HISTORY_CHANGED) {
			
			@Override
			public void handleEvent(Notifier.Notification event) {
				// Any data-history change counts as loaded, and the flag never returns to false.
				loaded = true;
				if(!isGuest)
					setEnabled(true);
			}
		});
		
	}	
}
