/*
 * Opens the archive history dialog when the command runs, and keeps the command enabled only while
 * the last role reported is "Administrator" and the history log has been loaded. Two notification
 * listeners, registered from the constructor, update the shared isAdmin and isLoaded flags and
 * recompute enablement from both. Once both events have fired, the order in which they arrived
 * makes no difference. The dialog is built lazily on the first execute and reused afterwards until
 * dispose drops it.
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
import de.evbenia.model.history.persistence.HistoryLogLoader;
import de.evbenia.model.ui.history.view.ArchiveHistoryDialog;

/**
 * Handler that opens the history log archive dialog.
 */
public class OpenArchiveHistoryHandler  extends CommandHandler {
	
	public static final CommandType COMMAND = new CommandType("archive history");	
	
	private Environment env;	

	private ArchiveHistoryDialog archiveHistoryDialog;
	
	protected boolean isAdmin;
	
	protected boolean isLoaded;
	
	public OpenArchiveHistoryHandler(Object owner ,Environment env) {
		
		super(owner, COMMAND);
		
		this.env = env;
		this.sameThread = true;
		
		hookListeners();
	}

	/** (non-Javadoc)
	 * 
	 * @see de.evbenia.core.commands.CommandHandler#execute(de.evbenia.core.activities.ActivityContext)	 
	 */
	@Override
	public void execute(ActivityContext ctx) {
				
		// Created only once, so the same dialog object is shown on every later execute until
		// dispose clears the reference.
		if(archiveHistoryDialog==null)			
			archiveHistoryDialog = new ArchiveHistoryDialog(env);	
		
		try {
			WindowsManager.getDefault().openDialog(archiveHistoryDialog);
		} catch (CompositeProblemException e) {
			// A failure to open is logged rather than rethrown, so execute returns normally.
			Logger.logError(e);
		}
	}	
	
	private void hookListeners() {
		
		Notifier.addListener(
				new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED, 4) {

					@Override
					public void handleEvent(Notifier.Notification event) {
						// Any role other than exactly "Administrator", including null last data,
						// makes isAdmin false; calling equals on the literal avoids a null
						// dereference.
						isAdmin = "Administrator".equals(event.getLastData());
						// A role change before the history log has loaded leaves the command
						// disabled; the loaded listener applies the remembered role later.
						setEnabled(isAdmin && isLoaded);	
					}
				});
		
		Notifier.addListener(
				new Listener(this, HistoryLogLoader.HISTORY_LOADED, 4) {
					
					@Override
					public void handleEvent(Notifier.Notification event) {
						isLoaded = true;
						// isLoaded has just become true, so enablement now depends on the role
						// alone.
						setEnabled(isAdmin);
					}
				});
	}

	/** (non-Javadoc)
	 * 
	 * @see de.evbenia.core.commands.CommandHandler#dispose()	 
	 */		
	@Override
	public void dispose() {				
		// With the reference cleared, a later execute would build a fresh dialog.
		this.archiveHistoryDialog = null;
		super.dispose();
	}
}
