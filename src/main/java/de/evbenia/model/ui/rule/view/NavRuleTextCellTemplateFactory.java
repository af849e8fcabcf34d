package de.evbenia.model.ui.rule.view;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;

/**
 * Factory to produce {@link NavRuleTextCellTemplate} templates and {@link NavRuleEditorTemplate} editor templates.
 */
public class NavRuleTextCellTemplateFactory extends DefaultCellTemplateFactory {
	protected NavRuleEditorTemplate ruleTemplate;

	private boolean otherColumnsEditable;
	
	/**
	 * Constructor taking the TreeTable and all template information.
	 * 
	 * @param table
	 * 		TreeTable instance used to initially create all templates
	 * @param otherColumnsEditable
	 * 		indicates that other columns, than those created by this factory, are editable.
	 */
	public NavRuleTextCellTemplateFactory(TreeTable table, boolean otherColumnsEditable) {
		// The flag is stored first because isEditable answers from it.
		super();
		this.otherColumnsEditable = otherColumnsEditable;
		setTable(table);
		// The base editor templates are only created when columns outside this factory may be
		// edited.
		if (otherColumnsEditable) {
			createEditorBaseTemplates();
		}
	}
	
	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		if (cell != null && isNavRuleTextColumn(cell.getColumn())) {
			// Each call builds a new display template, while all rule cells share the single
			// ruleTemplate editor.
			return new NavRuleTextCellTemplate(table);
		}
		return super.getTemplate(cell);
	}
	
	/**
	 * Checks if {@code column} is a column managed by this factory to display rule text objects.
	 * Clients can override.
	 * 
	 * @param column
	 * 		column to check
	 */
	protected boolean isNavRuleTextColumn(TreeColumn column) {
		// By default every column counts as a rule column, so all cells get rule templates unless
		// a subclass narrows this.
		return true;
	}
	
	@Override
	protected void createEditorTemplates() {
		ruleTemplate = new NavRuleEditorTemplate();
	}
	
	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		if (cell != null && isNavRuleTextColumn(cell.getColumn())) {
			return ruleTemplate;
		}
		return super.getEditorTemplate(cell);
	}
	
	@Override
	protected boolean isEditable(TreeColumn column) {
		// The column is ignored here, so every column gets the same answer.
		return otherColumnsEditable;
	}
	
	@Override
	public void dispose() {
		ruleTemplate.close();
	}
}
