/*
 * Hosts a meta model editor in its own workbench window: a graphical view and a tabular view share
 * one MMEditorController, with a status line below them. The constructor creates the controller
 * and both views. addContent builds the tabbed frame and registers the views. initialize hands the
 * controller to both views. open derives the controller's edit request and the window bounds from
 * mode and graphical. doClose closes only when the controller's cleanup succeeds. The frame images
 * switch variant whenever the controller's editability changes.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.undo.UndoService;
import de.evbenia.environment.Environment;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.handlers.OpenMetaModelFromIconHandler;
import de.evbenia.model.ui.metamodel.control.MMEditorController;

import java.util.Set;

/**
 * Mode values are plain ints compared by open; any value other than ICON_MODE or EDIT_MODE behaves
 * like SHOW_MODE.
 */
public class MetaModelWorkbenchWindow extends WorkbenchWindow implements
    IViewTabWindow, IImageNames {
	/**
	 * Key of this workbench window instance.
	 */
	public static final WindowKey KEY = new WindowKey(MetaModelWorkbenchWindow.class.getSimpleName());

	/**
	 * Mode in which the meta model is shown.
	 */
	public static final int SHOW_MODE = 1;

	/**
	 * Mode in which the meta model can be edited completely.
	 */
	public static final int EDIT_MODE = 2;

	/**
	 * Mode in which the window is opened narrow beside the main window, without editing.
	 */
	public static final int ICON_MODE = 3;

	/**
	 * Single controller shared by both views, the undo service and the frame colouring.
	 */
	private MMEditorController controller;
	private ViewFrameBlock viewArea;
	private ViewHandler viewHandler;
	/**
	 * Graphical view, active by default.
	 */
	private MetaModelGraphEditor mme;
	/**
	 * Tabular tree view over the same controller.
	 */
	private MetamodelTabularEditor mmte;

	private final StatuslineArea statuslineArea = new StatuslineArea();

	/**
	 * Mode of this workbench window.
	 */
	public int mode = SHOW_MODE;

	/**
	 * <code>true</code>, if this window is currently displayed in the graphical view.
	 */
	public boolean graphical = true;

	/**
	 * Shell bounds saved when the window closes while in the graphical view; their size is reused
	 * at the next first open in graphical mode, otherwise the main window bounds shrunk by 100 are
	 * used.
	 */
	private Rectangle lastGraphMMBnds;

	public MetaModelWorkbenchWindow(Environment env) {
		super(1136);
		controller = new MMEditorController(env);
		// The window stays hidden until open is called.
		visible = false; // open explicitly
		setBounds(WindowsManager.getDefault().mainWindow.getShellBounds().shrink(100));
		mme = new MetaModelGraphEditor();
		mmte = new MetamodelTabularEditor();

		// The listener list belongs to the controller, so the add runs under the list's own lock.
		synchronized (controller.editChangedListeners) {
			controller.editChangedListeners.add(new MMEditorController.IEditChangedListener() {
				@Override
				public void editableChanged() {
					// Keeps the frame images in step with the controller's current editability.
					adaptWindowFrame();
				}
			});
		}
	}

	public WindowKey getKey() {
		return KEY;
	}

	/**
	 * The tab mode is the tabular view, so this is simply the negation of graphical.
	 */
	public boolean isInTabMode() {
		return !graphical;
	}

	protected void addContent() {
		viewArea = new MMEditorFrameBlock();
		setTitle(I18NKeys.mmTitle);
		root.add(viewArea);
		viewArea.horizontal = true;
		((MMEditorViewTabPane)viewArea.getFrames().get(0).getTabPane()).setController(controller);
		// The view handler is created before the views are added.
		viewHandler = new ViewHandler(this);

		addView(mme);
		addView(mmte);

		activateView(mme.getViewKey()); // default view is graphical view
		// The status line is added after the view area; layout shrinks the view area to leave room
		// for it at the bottom.
		root.add(statuslineArea);
	}

	public void initialize() {
		controller.refresh();
		validate();
		// The views get the controller only after it has refreshed, so they start from its current
		// content.
		mme.setController(controller);

		mme.initialize();

		mmte.setConnector(controller);
		// refresh initialises the table from the connector, so setConnector must run first.
		mmte.refresh();
	}

	@Override
	public void open() {
		// A non-null viewArea and visibility mean the window is already open; only the edit
		// request and active view change, and bounds stay as they are.
		if (viewArea != null && isVisible()) {
			// already opened, switch to currently selected mode
			if (graphical) {
				// edit request: select only in icon mode, edit in edit mode, otherwise select
				controller.editRequest = mode == ICON_MODE ? MMEditorController.SELECT_MODE_ONLY : mode == EDIT_MODE ? MMEditorController.EDIT_MODE : MMEditorController.SELECT_MODE;
				// Only EDIT_MODE asks the controller to check editing again for an already open
				// window.
				if (mode == EDIT_MODE) controller.checkEditEnabled(true);
				activateView(mme.getViewKey());
			}
			else {
				// The tabular view never requests edit: edit mode and show mode both give select here.
				controller.editRequest = mode == ICON_MODE ? MMEditorController.SELECT_MODE_ONLY : MMEditorController.SELECT_MODE;
				activateView(mmte.getViewKey());
			}
		}
		else {
			// first open
			super.open();
			if (graphical) {
				controller.editRequest = mode == ICON_MODE ? MMEditorController.SELECT_MODE_ONLY : mode == EDIT_MODE ? MMEditorController.EDIT_MODE : MMEditorController.SELECT_MODE;
				mme.getTab().setActive();

				// Example: after closing at 900x600 in graphical view, the next graphical open
				// fits the shell to 900x600 again.
				Rectangle bnds = lastGraphMMBnds != null ? lastGraphMMBnds : WindowsManager.getDefault().mainWindow.getShellBounds().shrink(100);
				shellConnector.fit(bnds.getSize());
			}
			else {
				controller.editRequest = mode == ICON_MODE ? MMEditorController.SELECT_MODE_ONLY : MMEditorController.SELECT_MODE;
				Rectangle bnds = WindowsManager.getDefault().mainWindow.getShellBounds();
				// Icon mode docks a narrow strip next to the main window. Example: main shell at
				// x=30, y=0, height 800 gives x=max(0,-20)=0, y=60, width 250, height 730.
				if (mode == ICON_MODE) {
					bnds.x = Math.max(0, bnds.x - 50);
					bnds.y += 60;
					bnds.width = 250;
					bnds.height -= 70;
				}
				else {
					bnds.shrink(100);
				}
				setBounds(bnds);
				mmte.getTab().setActive();
				mmte.expandAll(); // expand first time only
			}
			// Active before the check, whose background task grants editing only to an active editor.
			controller.setActive(true);
			controller.checkEditEnabled(true);
		}

		// Runs after either branch so the frame reflects the edit state just requested.
		adaptWindowFrame();

		// Turns on the trigger for the open-from-icon command; doClose turns it off only when the
		// close goes through.
		CommandDistributor.toggleTrigger(OpenMetaModelFromIconHandler.COMMAND, true);
	}

	@Override
	public void doClose() {
		// Both views are told they are closed before the controller is asked to clean up.
		mme.closed();
		mmte.closed();
		// If cleanup returns false, the window stays open and the controller remains active.
		if (controller.cleanup()) {
			controller.setActive(false);
			CommandDistributor.toggleTrigger(OpenMetaModelFromIconHandler.COMMAND, false);
			if (graphical) {
				// Only graphical bounds are kept; the tabular layout is always rebuilt from the
				// main window.
				lastGraphMMBnds = getShellBounds();
			}
			// The undo manager is registered again by the WINDOW_ACTIVATED listener the next time
			// this window becomes active.
			UndoService.getDefault().unregisterUndoManager(controller);
			super.doClose();
		}
	}

	public void dispose() {
		controller.dispose();
	}

	/**
	 * View keys are compared by identity, which works because each view returns its own constant
	 * key; returns false when no tab holds the key.
	 */
	private boolean activateView(Object viewKey) {
		for (ViewTab viewTab : viewArea.getAllViewTabs()) {
			if (viewKey == viewTab.view.getViewKey()) {
				viewTab.setActive();
				return true;
			}
		}
		return false;
	}

	private void adaptWindowFrame() {
		setFrameActive(controller.isEditEnabled());
	}

	protected void initFrameImages() {
		// Order is N, E, S, W, NW, NE, SE, SW. Each figure holds a plain image and a red variant,
		// switched by setFrameActive.
		frameImages = new Figure[] {
			new SwitchableImageFigure(new String[] { "frame-top", "red_frame-top" }), // N
			new SwitchableImageFigure(new String[] { "frame-right", "red_frame-right" }), // E
			new SwitchableImageFigure(new String[] { "frame-bottom", "red_frame-bottom" }), // S
			new SwitchableImageFigure(new String[] { "frame-left", "red_frame-left" }), // W
			new SwitchableImageFigure(new String[] { "corner-top-left", "red_corner-top-left" }), // NW
			new SwitchableImageFigure(new String[] { "corner-top-right", "red_corner-top-right" }), // NE
			new SwitchableImageFigure(new String[] { "corner-bottom-right", "red_corner-bottom-right" }), // SE
			new SwitchableImageFigure(new String[] { "corner-bottom-left", "red_corner-bottom-left" }) }; // SW
	}

	private void setFrameActive(boolean active) {
		// Skips the call while the frame figures do not exist yet. The left edge stands in for all
		// eight, so they are switched together and revalidate runs only on a real change.
		if (frameLeft != null && active != ((SwitchableImageFigure)frameLeft).isActive()) {
			((SwitchableImageFigure)frameBottom).setActive(active);
			((SwitchableImageFigure)frameRight).setActive(active);
			((SwitchableImageFigure)frameLeft).setActive(active);
			((SwitchableImageFigure)frameTop).setActive(active);
			((SwitchableImageFigure)frameBr).setActive(active);
			((SwitchableImageFigure)frameBl).setActive(active);
			((SwitchableImageFigure)frameTl).setActive(active);
			((SwitchableImageFigure)frameTr).setActive(active);
			revalidate();
		}
	}

	protected void layout() {
		super.layout();
		if (viewArea != null) {
			// Example: root 800x600 and a status line of preferred height 20 give a view area of
			// 800x580, with the status line placed at its bottom left, 800x20.
			Dimension size = root.bounds.getSize();
			int sHeight = statuslineArea.getPreferredSize().height;
			size.height -= sHeight;
			viewArea.setSize(size);
			statuslineArea.setBounds(viewArea.bounds.getBottomLeft(), new Dimension(size.width, sHeight));
		}
	}

	protected void hookListeners() {
		super.hookListeners();

		// Whenever this window is activated, its controller becomes the undo manager in use.
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			public void handleEvent(Notifier.Notification event) {
				if (MetaModelWorkbenchWindow.this == event.data) {
					UndoService.getDefault().registerUndoManager(MetaModelWorkbenchWindow.this.controller);
				}
			}
		});
	}

	public ViewHandler getViewHandler() {
		return viewHandler;
	}

	public void addView(IViewArea view) {
		viewArea.addView(view);
	}

	public Set<ViewTab> getAllViewTabs() {
		return viewArea.getAllViewTabs();
	}

	public ViewFrameBlock getRootBlock() {
		return viewArea;
	}

	public StatuslineArea getStatuslineArea() {
		return statuslineArea;
	}

}
