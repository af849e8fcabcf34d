/*
 * Opens the global variables dialog, reusing the instance registered under its key or creating one
 * when none is found. The command is enabled only while the most recent role change reports
 * "Administrator", and this is recomputed on every such event. Dispose disposes the registered
 * dialog, if any, after the base class cleanup.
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
import de.evbenia.model.ui.variables.view.GlobalVariablesDialog;

/**
 * Commandhandler that can be used to open the {@link GlobalVariablesDialog} 
 * during runtime. It lets the {@link WindowsManager} show the dialog.
 */

public class OpenVariablesDialogHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open global variables dialog");
	
	private final Environment env;	
	
	public OpenVariablesDialogHandler(Object owner, Environment env) {		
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
		GlobalVariablesDialog window = (GlobalVariablesDialog) windowsMgr.getWindow(GlobalVariablesDialog.KEY);
		
		// A dialog built here is only handed to openDialog; this handler keeps no reference to it.
		if(window == null) 
			window = new GlobalVariablesDialog(env);		
		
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
				// Only an exact "Administrator" match enables; any other role or null data
				// disables the command.
				setEnabled( "Administrator".equals(event.getLastData()) );
			}
		});
	}		

	@Override
	public void dispose() {
		// Base cleanup runs before the dialog is looked up.
		super.dispose();
		
		GlobalVariablesDialog window = (GlobalVariablesDialog) WindowsManager.getDefault()
				.getWindow(GlobalVariablesDialog.KEY);
		
		// Nothing happens when no dialog is registered under the key.
		if(window!= null)
			window.dispose();	
		
	}
}
