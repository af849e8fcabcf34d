/*
 * Creates, registers and opens the metamodel workbench window in show mode, in graphical or
 * tabular form chosen by the caller. The window is built once, after all data has been loaded, and
 * only if a check notification reports that the current user is not restricted. Role changes after
 * loading rerun the same check to switch the command on or off. Execute never creates the window;
 * it reopens whatever instance the window manager holds under the window's key. Dispose
 * unregisters and disposes that registered instance.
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
import de.evbenia.model.ui.metamodel.view.MetaModelWorkbenchWindow;
import de.evbenia.persistence.repository.IDataLoader;

/**
 * Commandhandler that can be used to open the {@link MetaModelWorkbenchWindow} 
 * during runtime. To be more specific, this handler creates the window object
 * and lets the {@link WindowsManager} display it. This window can be opened 
 * in either graphical or in tabular representation.
 */
public class OpenMetaModelWindowHandler extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("open metamodel window");
	
	private final Environment env;
	
	/**
	 * Holds the instance this handler built, so a repeated preparation does not build and register
	 * a second window.
	 */
	private MetaModelWorkbenchWindow window;	
	
	/**
	 * Stays false until the first preparation, so role changes that arrive before data has loaded
	 * are ignored.
	 */
	private boolean loaded;
	
	public OpenMetaModelWindowHandler(Object owner, Environment env) {		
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
				
		// Looked up from the window manager rather than taken from the field, so whatever window
		// is registered under the key is the one shown.
		MetaModelWorkbenchWindow window = (MetaModelWorkbenchWindow) WindowsManager.getDefault()
				.getWindow(MetaModelWorkbenchWindow.KEY);
		
		if(window == null)			
			return;
		
		try {
			
			// Precondition: the context's primary element must be a String naming the mode.
			String mode = (String) ctx.primaryElement;
			
			// Only the exact value "table" gives the tabular view; any other string, such as
			// "graph", gives the graphical one.
			window.graphical = !mode.equals("table");		
			
			window.mode = MetaModelWorkbenchWindow.SHOW_MODE;
			
			WindowsManager.getDefault().openDialog(window);
			
		} catch (CompositeProblemException e) {
			Logger.logError(e);
		}
	}	
	
	private void hookListeners() {
		
		Notifier.addListener(new Listener(this, IDataLoader.ALL_DATA_LOADED, 2) {

			@Override
			public void handleEvent(Notifier.Notification event) {				
				// Preparation runs before loaded is set; role changes skipped before this point
				// are made up for by this call.
				prepareMetaModelWorkbenchWindow();				
				loaded = true;
			}
		});
		
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				if(loaded)
					prepareMetaModelWorkbenchWindow();
			}
		});
	}
	
	private void prepareMetaModelWorkbenchWindow() {
		
		Notifier.Notification notification = Notifier.notify(IAccessControlEvents.CHECK_NOT_RESTRICTED_USER);
		if(notification.doit) {
			
			setEnabled(true);				
			
			// Only the first successful check builds the window; later checks just toggle
			// enablement.
			if(window == null) {				
								
				window = new MetaModelWorkbenchWindow(env);
				// Content is created and initialized before registration, so the window is
				// complete before the manager can hand it out.
				window.createContent();
				window.initialize();
				
				WindowsManager.getDefault().registerWindow(window);				
			}		
		} else {
			// A restricted user may not open the window registered before.
			setEnabled(false);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		
		MetaModelWorkbenchWindow window = (MetaModelWorkbenchWindow) WindowsManager.getDefault()
				.getWindow(MetaModelWorkbenchWindow.KEY);
		
		if(window != null) {			
			// The window is removed from the manager before it is disposed, so no later lookup
			// returns a disposed window.
			WindowsManager.getDefault().disposeWindow(window);
			window.dispose();
		}	
	}

}
