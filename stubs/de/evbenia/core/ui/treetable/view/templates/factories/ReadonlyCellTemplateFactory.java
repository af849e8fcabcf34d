/* Stand-in for the platform library's ReadonlyCellTemplateFactory: text templates without editors. */
package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Shows every cell as text; no cell can be edited.
 */
public class ReadonlyCellTemplateFactory extends DefaultCellTemplateFactory {

	public ReadonlyCellTemplateFactory(TreeTable table) {
		setTable(table);
	}

	@Override
	protected void createEditorTemplates() {
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		return null;
	}
}
