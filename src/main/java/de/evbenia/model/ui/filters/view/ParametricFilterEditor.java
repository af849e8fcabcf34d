/*
 * A view area that edits one parametric filter: a bold headline, an editable filter name, and a
 * table of type filters with their rules. initialize must be called with a facade before the
 * title, view key or refresh are used, because all of them read the facade. The first call wires
 * the table to the facade's type filter connector and registers the listeners; later calls only
 * refresh. Explorer connector notifications refresh the name or close the tab when the filter is
 * hidden, editor controller notifications only refresh the table, and edits to the name field are
 * written back through the facade.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.filters.control.ParametricFilterEditorController;
import de.evbenia.model.ui.filters.control.ParametricFilterExplorerConnector;
import de.evbenia.model.ui.filters.control.ParametricFilterFacade;
import de.evbenia.model.ui.filters.control.TypeFilterConnector;
import de.evbenia.model.ui.filters.control.TypeFilterFacade;
import de.evbenia.model.ui.rule.view.NavRuleTextCellTemplateFactory;

import java.util.ArrayList;
import java.util.List;

public class ParametricFilterEditor extends AbstractViewArea implements IImageNames {

	private ParametricFilterFacade facade;
	
	private Label headlineLabel;
	private TextFigure filterName;
	
	private TreeTable table;
	private TreeColumn type = new TreeColumn(I18NKeys.typeFiltersColumn, 115);
	private TreeColumn rule = new TreeColumn(I18NKeys.filterRuleColumn, -1);
	
	private TypeFilterConnector connector;
	
	/**
	 * Guards the one-time font and colour setup in layout.
	 */
	private boolean initialized;
	
	public ParametricFilterEditor() { 
		createContent(); 
	}
	
	private void createContent() {
	
		add(headlineLabel = new Label(I18NKeys.pfilterEditorHeading));
		add(filterName = new TextFigure("", false));
		add(table = new TreeTable());
		
		table.opaque = true;
        table.bgColor = TABLE_BACKGROUND;
        table.makeSimpleList(true);
        table.pasteEnabled = true; 
        ImageAdapter.adaptScrollbars(table.scrolledArea);
        
		table.templateFactory = new CellTemplateFactory(); 
	}
	
	public void initialize(ParametricFilterFacade facade) {
		// The facade is null only on the first call. Later calls ignore the argument and refresh
		// from the facade already held.
		if (this.facade == null) {
			this.facade = facade;
			refreshFilterFields();
	        
	        connector = facade.typeFilters;
	        connector.setColumns(type, rule);        
	        table.init(connector);
	        
	        hookListeners();
		}
		else {
			refresh();
		}
	}
	
	
	private void refresh() {
		// A hidden filter closes its tab instead of being repainted.
		if (facade.hidden) {
			tab.close();
		}
		else {
			refreshFilterFields();
			tab.revalidateAndPaint();
		}
	}
	
	private void refreshFilterFields() {
		filterName.setText(facade.name);
		// tab is checked because refreshFilterFields also runs from the first initialize, which
		// may happen before this view sits in a tab.
		if (tab != null) {
			tab.titleChanged();
		}
	}
	
	@Override
	protected void layout() {
		if (!initialized) {
			// 1 = bold
			headlineLabel.setFont(FontManager.getFont(EDITOR_HL_TEXT_HEIGHT, 1));
			headlineLabel.fgColor = EDITOR_HL_TEXT_COLOR;
			initialized = true;
		}
		
		// The headline box is its preferred size grown by 10 in each direction.
		Dimension hSize = headlineLabel.getPreferredSize().getExpanded(10, 10);
        headlineLabel.setBounds(EDITOR_HL_TEXT_MARGIN, EDITOR_HL_TEXT_MARGIN, hSize);
        
		Dimension nameSize = filterName.getPreferredSize();
		// The name field takes the remaining width. For example, a 600-wide area with a 150-wide
		// headline gives 600 - 30 - 150 = 420. The field is placed 10 to the right of the
		// headline's top-right corner.
		nameSize.width = bounds.width - 30 - headlineLabel.bounds.width;
        filterName.setBounds(headlineLabel.bounds.getTopRight().translate(10, 0), nameSize);
		
        // The table starts at the headline's bottom-left corner. Its size is the area reduced by
        // 20 in width and by the headline height plus 10. For example, 600x400 with a 30-high
        // headline gives 580x360.
        Dimension tSize = bounds.getSize().shrink(20, hSize.height + 10);
        table.setBounds(headlineLabel.bounds.getBottomLeft(), tSize);
		
	}
	
	private void hookListeners() {
		
		Notifier.addListener(new Listener(this, ParametricFilterExplorerConnector.MODIFIED) {
			public void handleEvent(Notifier.Notification event) {
				refresh();
			}
		});
		
		Notifier.addListener(new Listener(this, ParametricFilterEditorController.MODIFIED) {
			public void handleEvent(Notifier.Notification event) {
				table.refresh();
			}
		});
		
		filterName.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				facade.setFilterName(filterName.getText());		
				return true;
			}
		});
	}
	
	@Override
	public II18nMsg getTitle()		{ 	return new I18NWrapper(facade.name);  				}

	@Override
	public Object getViewKey() {		return facade;		 				}

	private class CellTemplateFactory extends NavRuleTextCellTemplateFactory {

		public CellTemplateFactory() {
			super(ParametricFilterEditor.this.table, true);
		}

		
		@Override
		protected boolean isNavRuleTextColumn(TreeColumn column) {
			// Only the rule column uses navigation-rule text cells. The type column gets a list
			// editor instead.
			if (column == ParametricFilterEditor.this.rule) {
				return true;
			}
			return false;
		}
		
		public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
			
			if (cell.getColumn() == type) {
				// The current type is put first when it is not among the proposals, so it stays in
				// the list. The column's labels are then rebuilt from the type names in that order
				// before the shared list template is returned.
				List<TypeDefinition> tds = connector.getTypeProposals();
				TypeDefinition td = ((TypeFilterFacade)cell.line.data.getData()).getType();
				if (td != null && !tds.contains(td)) {
					tds.add(0, td);
				}
				List<II18nMsg> names = new ArrayList<>();
		
				for (TypeDefinition ptd : tds) {
					names.add(new I18NWrapper(ptd.getName()));
				}
				type.setLabels(names);
				
				return listTemplate;
			}
			else return super.getEditorTemplate(cell);
		}
	}
}
