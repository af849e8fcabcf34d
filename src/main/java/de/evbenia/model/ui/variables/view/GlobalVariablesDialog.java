/*
 * Shows the global variables in a tree table inside a workbench window, backed by the global
 * VariablesController that is fetched from the model application component on the first refresh.
 * Later refreshes only repaint the table. The controller's MODIFIED events repaint it as well.
 * Activating this window registers the controller's undo manager, and closing it unregisters it.
 */
package de.evbenia.model.ui.variables.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.undo.UndoService;
import de.evbenia.environment.Environment;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.ModelApplicationComponent;
import de.evbenia.model.ui.rule.view.NavRuleTextCellTemplateFactory;
import de.evbenia.model.ui.variables.controller.VariablesController;

/**
 * This class represents the dialog to edit the global variables.
 * 
 */
public class GlobalVariablesDialog extends WorkbenchWindow implements IImageNames {

	public static final WindowKey KEY = new WindowKey(GlobalVariablesDialog.class.getSimpleName());

	private final Environment env;
	
	private VariablesController controller;
	
	private TreeTable table;
	
	
	public GlobalVariablesDialog(Environment env) {
		super(116);
		this.env = env;
		setSize(new Dimension(400, 400));
	}

	protected void addContent() {
		setTitle(I18NKeys.varTitle);
		root.add(table = new TreeTable());
	}
	
	@Override
	public void refresh() {
		// The controller is looked up only once, so table.init and the template factory are set up
		// a single time and every later call just repaints.
		if(controller==null) {
			ModelApplicationComponent modelUI = (ModelApplicationComponent) env.getComponent("ModelApplicationComponent");
			controller = modelUI.getGlobalVariablesController();
			table.dndEnabled = true;
			ImageAdapter.adaptScrollbars(table.scrolledArea);
			table.init(controller.connector);
			table.templateFactory = new NavRuleTextCellTemplateFactory(table, true) {
				
				@Override protected boolean isNavRuleTextColumn(TreeColumn column) {
					// Only the connector's path column is treated as a navigable rule-text column;
					// every other column returns false.
					if(column == controller.connector.path)
						return true;
					return false;
				}
			};
			
		} else 
			table.refresh();
		
		super.refresh();
	}
	
	public WindowKey getKey() {
		return KEY;
	}

	@Override protected void layout() {
		// Layout is skipped while the table has not been created yet.
		if(table==null)
			return;
		super.layout();
		// The table fills the whole root area.
		table.setSize(root.bounds.getSize());
	}

	@Override public void doClose() {
		UndoService.getDefault().unregisterUndoManager(controller.undoManager);
		super.doClose();
	}

	public void dispose() {
		if(controller!=null)
			controller.dispose();
	}
	
	@Override protected void hookListeners() {
		super.hookListeners();

		Notifier.addListener(new Listener(controller, controller.MODIFIED) {
			public void handleEvent(Notifier.Notification event) {
				table.refresh();
			}
		});

		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			public void handleEvent(Notifier.Notification event) {
				// The listener hears every window activation, so it checks that the activated
				// window is this dialog before registering the undo manager that doClose
				// unregisters.
				if(GlobalVariablesDialog.this == event.data)
					UndoService.getDefault().registerUndoManager(controller.undoManager);
			}
		});
	}
	
}
