/*
 * Opens the parametric filter window as a sub-window through the window manager. It reuses the
 * instance registered under the window's key, or creates one when none is found. The command is
 * enabled only while the latest role change reports "Administrator"; there is no data-loading
 * condition. Dispose disposes the registered window, if any, after the base class cleanup.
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
import de.evbenia.model.ui.filters.view.ParametricFilterWindow;

/**
 * Commandhandler that can be used to open the {@link ParametricFilterWindow} 
 * during runtime. To be more specific, this handler lets the {@link WindowsManager} 
 * show the dialog. 
 */
public class OpenParametricFilterDialogHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open parametric filter dialog");
	
	private final Environment env;	
	
	public OpenParametricFilterDialogHandler(Object owner, Environment env) {		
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
		ParametricFilterWindow window = (ParametricFilterWindow) windowsMgr.getWindow(ParametricFilterWindow.KEY);
		
		if(window == null) 
			window = new ParametricFilterWindow(env);		
		
		try {			
			// Opened as a sub-window rather than a dialog; failures are logged, not rethrown.
			windowsMgr.openSubWindow(window, null);			
		} catch (CompositeProblemException e) {
			Logger.logError(e);
		}		
	}		
		
	private void hookListeners() {
		
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				// Each role change sets enablement directly, so a change to any other role, or
				// null data, disables the command again.
				setEnabled( "Administrator".equals(event.getLastData()) );
			}
		});		
	}		
	
	@Override
	public void dispose() {
		// Base cleanup runs first, then the window is looked up.
		super.dispose();
		
		ParametricFilterWindow window = (ParametricFilterWindow) WindowsManager.getDefault()
				.getWindow(ParametricFilterWindow.KEY);
		
		// Nothing happens when no window is registered under the key.
		if(window!= null)
			window.dispose();		
	}	
}
