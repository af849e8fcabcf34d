/*
 * Toggles the metamodel workbench window from an icon: a click closes the window if it is visible
 * and otherwise opens it as a dialog in icon mode. After either branch, the command's trigger
 * state is synced to the window's visibility through the command distributor, even when opening
 * fails. Enablement is recomputed on every metamodel data load and on every role change. It does
 * this by asking, through a check notification, whether the current user is not restricted.
 */
package de.evbenia.model.ui.handlers;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.environment.Environment;
import de.evbenia.model.metamodel.persistence.MetaModelLoader;
import de.evbenia.model.ui.metamodel.view.MetaModelWorkbenchWindow;

/**
 * Commandhandler that opens the {@link MetaModelWorkbenchWindow} as a Dialog,
 * or closes it if it is already visible. Used when the icon is clicked. 
 */
public class OpenMetaModelFromIconHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open metamodel window from icon");
		
	/**
	 * Public switch read on each open: true shows the tabular representation, false the graphical
	 * one.
	 */
	public boolean tabularMode; 
	
	public OpenMetaModelFromIconHandler(Object owner, Environment env) {		
		super(owner, COMMAND);		
		hookListeners();
	}	

	/** (non-Javadoc)
	 * 
	 * @see de.evbenia.core.commands.CommandHandler#execute(de.evbenia.core.activities.ActivityContext)	 
	 */	
	@Override
	public void execute(ActivityContext ctx) {
				
		MetaModelWorkbenchWindow window = (MetaModelWorkbenchWindow) WindowsManager.getDefault()
				.getWindow(MetaModelWorkbenchWindow.KEY);
		
		// With no registered window there is nothing to toggle, and the trigger state is left
		// unchanged because this return comes before the try.
		if(window==null)
			return;
		
		try {
			
			if (window.isVisible()) 
				window.closeWithNotify();			
			else {
				window.mode = MetaModelWorkbenchWindow.ICON_MODE;
				// For example, tabularMode false gives graphical true.
				window.graphical = !tabularMode;
				
				WindowsManager.getDefault().openDialog(window);
			}				
			
		} catch (CompositeProblemException e) {
			Logger.logError(e);
		} finally {
			// Runs in finally, so the trigger reflects real visibility after a close, an open, or
			// a failed open that was only logged.
			CommandDistributor.toggleTrigger(COMMAND, window.isVisible());	
		}
	}

	private void hookListeners() {
		
		Notifier.addListener(new Listener(this, MetaModelLoader.MM_DATA_LOADED) {

			@Override
			public void handleEvent(Notifier.Notification event) {				
				doSetEnablement();
			}
		});
		
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {

			@Override
			public void handleEvent(Notifier.Notification event) {				
				doSetEnablement();
			}
		});
	}
	
	private void doSetEnablement() {
		// Enablement is taken from the doit flag of the returned notification. The answer is the
		// same whichever of the two events caused the call.
		setEnabled(Notifier.notify(IAccessControlEvents.CHECK_NOT_RESTRICTED_USER).doit);
	}

}
