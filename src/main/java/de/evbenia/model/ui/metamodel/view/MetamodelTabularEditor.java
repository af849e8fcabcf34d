/*
 * Shows the meta model as a tree table fed by a TabMMConnector that wraps the controller. The view
 * keeps the focused line, zoom and status line in step with the table. After a controller
 * modification, the changed element is focused at the next line refresh, or at once if the last
 * focus update was less than REFRESH_DELAY ms ago. Table scale and zoom figure update each other,
 * with scaleChanging stopping the loop between them. The zoom entry appears in the window's status
 * line while this tab is active.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.ZoomFigure;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.TabMMConnector;

import java.util.List;

public class MetamodelTabularEditor extends AbstractViewArea {
	public static final String VIEW_KEY = MetamodelTabularEditor.class.getSimpleName();

	/**
	 * Milliseconds within which a modification is focused directly instead of waiting for the
	 * table's refresh event.
	 */
	private static final int REFRESH_DELAY = 300;

	private TabMMConnector connector;
	private TreeTable table;

	private ZoomFigure zoom = new ZoomFigure();

	/**
	 * Element to be set as focus element after the next table refresh.
	 */
	protected Object toSelect;

	/**
	 * Set while one side of the scale/zoom pair is being updated, so the other side's listener
	 * ignores the resulting event.
	 */
	private boolean scaleChanging;

	public MetamodelTabularEditor() {
		createContent();
	}

	public II18nMsg getTitle() {
		return I18NKeys.tabTitle;
	}

	public Object getViewKey() {
		return VIEW_KEY;
	}

	public void activated() {
		table.setActiveTable();
	}

	public void setConnector(MMEditorController controller) {
		connector = new TabMMConnector(controller);
		// Listeners are hooked per call, so calling this twice registers them twice.
		hookListeners(controller);
	}

	private void createContent() {
		add(table = new TreeTable());
		table.templateFactory = new MMCellTemplateFactory(table);
		// Scaling is driven by the zoom figure in the status line rather than by the table itself.
		table.scalingEnabled = false;
		table.spaceBelowEnabled = false;
		table.dndEnabled = true;
		table.exportEnabled = true;
		table.pasteEnabled = true;
		table.enableFindFunction(I18NKeys.mmTitle);
		ImageAdapter.adaptScrollbars(table.scrolledArea);
	}

	/**
	 * Has to be performed when the controller gets new contents.
	 */
	public void refresh() {
		table.init(connector);
	}

	/**
	 * Has to be performed, when this table viewer is not needed as separate tab or window any more, e.g. its window has been closed.
	 */
	public void closed() {
		// Announces the deactivation and detaches the find client so the closed table no longer
		// receives find requests.
		Notifier.notify(TreeTable.TABLE_DEACTIVATED, table); // table not active any more
		FindHandler.getDefault().deactivateClient(table);

	}

	protected void layout() {
		Rectangle bnds = bounds.getCopy();
		// The table fills this view starting at the local origin.
		bnds.setLocation(0, 0);
		table.setBounds(bnds);
	}

	/**
	 * Performs full expansion.
	 */
	public void expandAll() {
		table.expandAll(true);
	}

	/**
	 * Time at which the focus was last updated after a table refresh.
	 */
	private long lastRefresh;

	private void hookListeners(MMEditorController controller) {
		Notifier.addListener(new Listener(this, controller.MODIFIED, 4) {
			public void handleEvent(Notifier.Notification event) {
				// A modification without data keeps any element still waiting to be focused.
				if (event.data != null) {
					toSelect = event.data;
				}
				table.refresh();
				// Example: a focus update at t=1000 and an event at t=1200 focus now (200 < 300);
				// an event at t=1400 waits for LINES_AND_CELLS_REFRESHED.
				if (System.currentTimeMillis() - lastRefresh < REFRESH_DELAY) {
					setFocusToNewElement();
				}
			}
		});

		Notifier.addListener(new Listener(this, table.mgr.LINES_AND_CELLS_REFRESHED, 1) {
			public void handleEvent(Notifier.Notification event) {
				setFocusToNewElement();
			}
		});

		// Table scale changed
		Notifier.addListener(new Listener(this, table.SCALE_CHANGED, 4) {
			public void handleEvent(Notifier.Notification event) {
				if (!scaleChanging && tab.isActive()) {
					scaleChanging = true;
					// Table scale to percent, e.g. 1.25 becomes 125.
					zoom.setScale((int)(table.getScale() * 100));
					scaleChanging = false;
				}
			}
		});

		// Zoom
		Notifier.addListener(new Listener(this, zoom.zoom.VALUE_CHANGED, 4) {
			public void handleEvent(Notifier.Notification notification) {
				if (!scaleChanging && tab.isActiveWindowTab()) {
					scaleChanging = true;
					// Percent back to table scale, e.g. 150 becomes 1.5.
					table.setScale((double)zoom.getIntegerScale() / 100);
					scaleChanging = false;
				}
			}
		});

		// table view active tab changed
		Notifier.addListener(new Listener(this, ViewTabPane.ACTIVE_TAB_CHANGED, 4) {
			public void handleEvent(Notifier.Notification event) {
				try {
					RootPane root = getRootPane();
					if (root != null) {
						// The enclosing window is taken to be a MetaModelWorkbenchWindow.
						StatuslineArea statusline = ((MetaModelWorkbenchWindow)root.window).getStatuslineArea();
						// Activating this tab shows the zoom entry; activating another tab in the
						// same window removes it, and tabs in other windows leave it alone.
						if (event.data == tab) {
							table.setActiveTable();
							statusline.setEntry(zoom);
						}
						else if (((ViewTab)event.data).getRootPane().window == tab.getRootPane().window) {
							statusline.closeEntry(zoom);
						}
					}
				}
				catch (NullPointerException e) {}
			}
		});
	}

	private void setFocusToNewElement() {
		if (toSelect != null) {
			List<TreeLine> found = table.mgr.findLines(toSelect);
			// toSelect is cleared afterwards so the element is focused only once.
			table.selectionManager.setFocus(found);
			toSelect = null;
		}
		// The timestamp is updated even when nothing was waiting, which starts the REFRESH_DELAY
		// window for the next modification.
		lastRefresh = System.currentTimeMillis();
	}
}
