/*
 * The main window for parametric filters: an explorer pane listing the filters, beside a frame
 * block of editor tabs. The constructor looks up the filters manager from the environment by class
 * simple name. That manager backs the explorer connector and is the undo manager registered
 * whenever the window is activated. The explorer is connected on a refresh that finds the
 * connector uninitialized. Closing the window first closes every secondary filter window and
 * unregisters the undo manager.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.undo.UndoService;
import de.evbenia.environment.Environment;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.filters.control.ParametricFilterExplorerConnector;
import de.evbenia.model.ui.filters.control.ParametricFilterViewHandler;

import java.util.Set;

public class ParametricFilterWindow extends WorkbenchWindow implements IViewTabWindow {

	
	/** The window's key. */
    public static final WindowKey KEY = new WindowKey(ParametricFilterWindow.class.getSimpleName());
    
    /**
     * This window is passed both as the handler's window and as the main window. Secondary windows
     * pass themselves and this window in those two places.
     */
    private final ViewHandler viewHandler = new ParametricFilterViewHandler(this, this);
    
    private ViewFrameBlock viewArea;
	
    protected ParametricFiltersManager mgr;

	private ParametricFilterExplorerConnector controller;
	
    
    public ParametricFilterWindow(Environment env) {
        super(112);
        mgr = (ParametricFiltersManager) env.getComponent(ParametricFiltersManager.class.getSimpleName());
        controller = new ParametricFilterExplorerConnector(mgr);
        
        setSize(800, 600);
        setExplorerWidth(200);
        
        setTitle(I18NKeys.pfilterWindowTitle);
    }

    public WindowKey getKey() { 
        return KEY; 
    }

    public ViewHandler getViewHandler() { 
        return viewHandler;
    }
    
    protected void addContent() {
    	// addContent creates viewArea, and layout does nothing until it exists.
    	root.add(viewArea = viewHandler.createViewFrameBlock());

        root.add(explorerPane = new ExplorerPane());
        explorerPane.setExplorerWidth(explorerWidth);
    }
    
    @Override
	public void refresh() {
		super.refresh();
		
		// Template factory and connector are set on the explorer pane only while the controller
		// reports it is not initialized. Any exception is printed and not rethrown, so refresh
		// still completes.
		if (!controller.isInitialized()) {
			try {
				controller.refresh();
				explorerPane.setTemplateFactory(new ExplorerCellTemplateFactory(explorerPane));
		        explorerPane.setConnector(controller);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    public ViewFrameBlock getRootBlock() {
        return viewArea;
    }
    
    @Override
	public StatuslineArea getStatuslineArea() {
		return null;
	}
	
    /** Adds the given filter editor view to this window. */
    public void addView(IViewArea view) {
    	if (view instanceof ParametricFilterEditor) {
			viewArea.addView(view);
		}
    }

    @Override
    public Set<ViewTab> getAllViewTabs() {
    	return viewArea.getAllViewTabs();
    }
    
    @Override
    public void doClose() {
    	// Secondary windows are closed before the undo manager is unregistered and the superclass
    	// closes this window.
    	for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
    		if (window instanceof ParametricFilterSecondaryWindow) {
    			window.closeWithNotify();
    		}
        }
    	UndoService.getDefault().unregisterUndoManager(mgr);
    	super.doClose();
	}
    

    public void dispose() {
    	controller.dispose();
    }

	@Override
	protected void layout() {
		// layout can be called before addContent has created the view area. In that case nothing
		// is laid out.
		if (viewArea == null) {
			return;
		}
		super.layout();
        // The view area gets the rectangle that layoutExplorerPane returns.
        viewArea.setBounds(layoutExplorerPane());
	}
	
	@Override
    protected void hookListeners() {
		super.hookListeners();
		
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
            public void handleEvent(Notifier.Notification event) {
                //only manager whose window was activated will react
                if (ParametricFilterWindow.this == event.data) {
                	UndoService.getDefault().registerUndoManager(mgr);
                }
            }
        });
	}
	
}
