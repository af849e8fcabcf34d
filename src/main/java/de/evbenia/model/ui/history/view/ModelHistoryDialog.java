/*
 * Shows the model history in a window with a filter area above a read-only tree table, both driven
 * by one ModelHistoryConnector created in the constructor. The figures are built in addContent,
 * the filter area is initialized after opening, and layout gives the table whatever height the
 * filter area leaves. Connector updates refresh the filter area or reload the table.
 * Access-control events refresh the table, and each finished table refresh expands the first root
 * lines and resets the cursor.
 */
package de.evbenia.model.ui.history.view;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.accessControl.ModifierRecord;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;
import de.evbenia.core.ui.treetable.view.templates.factories.ReadonlyCellTemplateFactory;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.environment.Environment;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.history.control.ModelHistoryConnector;

/**
 * The model history UI.
 */
public class ModelHistoryDialog extends WorkbenchWindow implements IImageNames {

	/**
	 * Key of this dialog.
	 */
	public static final WindowKey KEY = new WindowKey("ModelHistoryDialog");
	
	/**
	 * Connector for this dialog.
	 */
	private ModelHistoryConnector connector;
	
	/**
	 * Figure displaying result from {@link #connector}.
	 */
	private TreeTable table;
	
	/**
	 * Filter area.
	 */
	private FilterArea filterArea;
	
	/**
	 * @param env the current model's environment.
	 */
	public ModelHistoryDialog(Environment env) {
		super(116);
		connector = new ModelHistoryConnector(env);
	}
	
	public WindowKey getKey() {
		return KEY;
	}

	protected void addContent() {
		setTitle(I18NKeys.historyDialogTitle);
		root.add(filterArea = new FilterArea(connector));
		root.add(table = new TreeTable());
		table.makeSimpleList(false);
		table.enableFindFunction(I18NKeys.historyDialogTitle);
		ImageAdapter.adaptScrollbars(table.scrolledArea);
		table.templateFactory = new ReadonlyCellTemplateFactory(table) {
			public ICellTemplate getTemplate(TreeCell cell) {
				DefaultTextCellTemplate template = new DefaultTextCellTemplate(table);
				// Every cell gets a fresh plain text template; only rows whose data is a
				// ModifierRecord are also given the modifier background colour, and a null cell
				// skips that check.
				if((cell != null) && (cell.line.data.getData() instanceof ModifierRecord)) {
					cell.bgColor = HISTORY_MODIFIER_BG_COLOR;
				}
				return template;
			}			
		};
	}

	public void open() {
		super.open();
		// Runs after super.open, so the filter area is initialized only once the window is open.
		filterArea.initialize();
	}
	
	protected void layout() {
		super.layout();
		try {
			Dimension size = root.bounds.getSize();
			Dimension fsize = filterArea.getPreferredSize();
			// The result always equals the root width: for a root 600 wide, a preferred width of
			// 800 gives min(600, 800) = 600, and 400 gives min(600, 600) = 600.
			fsize.width = Math.min(size.width, Math.max(size.width, fsize.width));
			filterArea.setSize(fsize);
			// The table takes the rest of the height below the filter area: a root 700 high with a
			// filter area 150 high leaves 550.
			size.height -= filterArea.bounds.height;
			table.setBounds(filterArea.bounds.getBottomLeft(), size);
		} catch (NullPointerException npe) {
			// ignored while the content figures are not yet created
		}
	}
	
	public Dimension getPreferredClientSize(int wHint, int hHint) {
		Dimension size = filterArea.getPreferredSize();
		// The preferred height is fixed at 700 whatever the hints; only the width follows the
		// filter area.
		size.height = 700;
		return size; 
	}
	
	protected void hookListeners() {
		super.hookListeners();
		connector.addListener(new ModelHistoryConnector.UpdateListener () {
			public void filterUpdated() {
				filterArea.refresh();
			}
			public void applyFilter() {
				table.init(connector);
			}
		});
		Notifier.addListener(new Listener(this, IAccessControlEvents.USER_ROLE_CHANGED) {
			public void handleEvent(Notifier.Notification event) {
				table.refresh();
			}
		});
		Notifier.addListener(new Listener(this, IAccessControlEvents.PROTECTED_RULE_ADDED) {
			public void handleEvent(Notifier.Notification event) {
				table.refresh();
			}
		});
		Notifier.addListener(new Listener(this, table.mgr.LINES_AND_CELLS_REFRESHED) {
			public void handleEvent(Notifier.Notification notification) {
				expandFiveLines();
				setCursor(null);
			}
		});
		filterArea.addFigureMoveListener(new IFigureMoveListener () {
			public void coordinateSystemChanged(Figure reference) {
				// While resizing is set nothing happens; otherwise the client area is only ever
				// widened to the filter area's preferred width, keeping its current height.
				if (resizing) {
					return;
				}
				int w = filterArea.getPreferredSize().width;
				if (w > root.bounds.width) {
					setClientSize(new Dimension (w, root.bounds.height));
				}
			}
		});
	}

	/**
	 * Expands up to five lines in table.
	 */
	private void expandFiveLines() {
		// Expands at most five root lines: with three root lines all three are expanded, with none
		// the loop does not run.
		for(int i = 0; i < Math.min(5, table.mgr.getLinesCount()); i++) {
			table.mgr.setExpanded(table.mgr.getRootLine(i));
		}
	}
}
