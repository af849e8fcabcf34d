/*
 * An extra window for filter editors, opened alongside ParametricFilterWindow and using that
 * window's filters manager. It holds a filter frame block and a view handler tied to the main
 * window. Whenever this window is activated it registers the main window's undo manager, so undo
 * keeps acting on the filters. It has no status line.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.ui.filters.control.ParametricFilterViewHandler;

public class ParametricFilterSecondaryWindow extends ViewTabWindow {

	private final ParametricFilterWindow main;
	
	public ParametricFilterSecondaryWindow(ParametricFilterWindow parent) {
		super(parent);
		main = parent;
	}

	@Override
	public StatuslineArea getStatuslineArea() {
		return null;
	}
	
	@Override
	protected void addContent() {
		// The block and handler are only created when not already set. The handler then prepares
		// the block to take dropped tabs.
		if (viewArea == null) {
			viewArea = new ParametricFilterBlock();
		}
		root.add(viewArea);
		
		if (viewHandler == null) {
			viewHandler = new ParametricFilterViewHandler(this, main);
		}
		viewHandler.prepareDropInNewWindow(viewArea);
	}
	
	public void addView(IViewArea view) {
		// Views of any other kind are ignored.
		if (view instanceof ParametricFilterEditor) {
			viewArea.addView(view);
		}
	}
	
	@Override
    protected void hookListeners() {
		super.hookListeners();
		
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
            public void handleEvent(Notifier.Notification event) {
                //only manager whose window was activated will react
                if (ParametricFilterSecondaryWindow.this == event.data) {
                	UndoService.getDefault().registerUndoManager(main.mgr);
                }
            }
        });
	}
}
