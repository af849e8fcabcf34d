/*
 * Opens the registered metamodel workbench window in graphical edit mode. The command is gated on
 * two notifications: a role change to "Administrator" and the event signalling that all data has
 * been loaded. Both listeners share the loaded and isAdmin flags, so whichever of the two events
 * comes second turns the command on. Execute does nothing when no metamodel window is registered
 * with the window manager.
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
import de.evbenia.model.ui.metamodel.view.MetaModelWorkbenchWindow;
import de.evbenia.persistence.repository.IDataLoader;

/**
 * Commandhandler that can be used to open the {@link MetaModelWorkbenchWindow} 
 * in edit mode. 
 */
public class OpenMetaModelEditorHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open graphical metamodel in edit mode");
	
	/**
	 * Both flags start false, so the command is not switched on until both events have arrived.
	 */
	private boolean loaded, isAdmin;	
	
	public OpenMetaModelEditorHandler(Object owner) {		
		super(owner, COMMAND);		
		hookListeners();
	}	

	/** (non-Javadoc)
	 * 
	 * @see de.evbenia.core.commands.CommandHandler#execute(de.evbenia.core.activities.ActivityContext)	 
	 */	
	@Override
	public void execute(ActivityContext ctx) {
				
		// The window is not created here; execute only reuses an instance already registered under
		// its key.
		MetaModelWorkbenchWindow window = (MetaModelWorkbenchWindow) WindowsManager.getDefault()
				.getWindow(MetaModelWorkbenchWindow.KEY);
		
		if(window != null) {
			
			// edit mode
			window.mode = MetaModelWorkbenchWindow.EDIT_MODE;
			// graphical is forced to true, so this command never shows the tabular representation.
			window.graphical = true;
			
			try {
				WindowsManager.getDefault().openDialog(window);
			} catch (CompositeProblemException e) {
				// Open failures are logged, not rethrown.
				Logger.logError(e);
			}
		}
	}

	private void hookListeners() {
		
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {
			
			@Override
			public void handleEvent(Notifier.Notification event) {
				isAdmin = "Administrator".equals(event.getLastData());
				// Before data has loaded, the role is only remembered; the loaded listener applies
				// it.
				if(loaded)
					setEnabled(isAdmin);
			}
		});
		
		Notifier.addListener(new Listener(this, IDataLoader.ALL_DATA_LOADED, 2) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				loaded = true;
				// Data has just loaded, so the remembered role decides whether to enable.
				if(isAdmin)
					setEnabled(true);
			}
		});
	}

}
