/*
 * Opens an editor view for a parametric filter passed as the context's primary element, or brings
 * its existing view to the front. When no view for the filter can be activated, a new editor is
 * created and the filter gets a fresh editor controller. The editor is then initialized with the
 * filter and added to the registered parametric filter window. The command is enabled from
 * construction on, with no role or load conditions.
 */
package de.evbenia.model.ui.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.model.ui.filters.control.ParametricFilterEditorController;
import de.evbenia.model.ui.filters.control.ParametricFilterFacade;
import de.evbenia.model.ui.filters.view.ParametricFilterEditor;
import de.evbenia.model.ui.filters.view.ParametricFilterWindow;

/**
 * Commandhandler that can be used to open a {@link ParametricFilterEditor} 
 * for the provided {@link ParametricFilterFacade} that has to be set as the primary 
 * element of the provided {@link ActivityContext} object. 
 */
public class OpenParametricFilterEditorHandler extends CommandHandler{
	
	public static final CommandType COMMAND = new CommandType("open parametric filter editor");
	
	public OpenParametricFilterEditorHandler(Object owner) {
		super(owner, COMMAND);
		this.setEnabled(true);	
	}

	@Override
	public void execute(ActivityContext ctx) {

		// Checks the primary element's type before the cast below.
		checkInputType(ctx, ParametricFilterFacade.class);
		ParametricFilterFacade filter = (ParametricFilterFacade) ctx.primaryElement;
		
		// A true result means an existing view for this filter was activated, so no second editor
		// is opened.
		if(!ViewWindowsManager.getDefault().activateView(filter)){
			
			ParametricFilterEditor view = new ParametricFilterEditor();
			// The controller is set on the filter before view.initialize, so initialization sees
			// it.
			filter.setEditorController(new ParametricFilterEditorController());
			view.initialize(filter);
			
			// Relies on the parametric filter window already being registered under its key.
			ParametricFilterWindow window = (ParametricFilterWindow) WindowsManager.getDefault().getWindow(ParametricFilterWindow.KEY);
			window.addView(view);
		}		
	}

}
