/* Stand-in for the platform library's DefaultCellTemplateFactory: text templates and text or list editors for all cells. */
package de.evbenia.core.ui.treetable.view.templates.factories;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.PopupListEditorTemplate;

import java.util.List;

/**
 * Shows every cell as text. Cells of editable columns are edited from a list if their column has
 * {@link TreeColumn#labels}, else as free text. The editors are made once, by
 * {@link #createEditorTemplates()} when the table is first set.
 */
public class DefaultCellTemplateFactory implements ICellTemplateFactory {
	private static final RGB HINT = new RGB(150, 150, 150);
	/** Table of the templates. */
	protected TreeTable table;
	/** Base editor for free text. */
	protected FreeTextEditorTemplate textTemplate;
	/** Base editor choosing from the column's labels. */
	protected PopupListEditorTemplate listTemplate;
	private boolean created;

	@Override
	public void setTable(TreeTable table) {
		this.table = table;
		if (!created) {
			created = true;
			createEditorTemplates();
		}
	}

	/** Creates the editors; by default the base editors. */
	protected void createEditorTemplates() {
		createEditorBaseTemplates();
	}

	/** Creates the base editors for free text and lists. */
	protected void createEditorBaseTemplates() {
		textTemplate = new FreeTextEditorTemplate();
		listTemplate = new PopupListEditorTemplate();
	}

	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		return new DefaultTextCellTemplate(table);
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		if (cell == null || !isEditable(cell.getColumn())) {
			return null;
		}
		return cell.getColumn().labels.isEmpty() ? textTemplate : listTemplate;
	}

	/** Returns {@code true} if the cells of {@code column} may be edited. */
	protected boolean isEditable(TreeColumn column) {
		return true;
	}

	@Override
	public int getCommonCellHeight() {
		return -1;
	}

	@Override
	public void paintNewLine(Graphics g, int y, String text) {
		g.setForeground(HINT);
		g.setFont(g.getFont().deriveFont(java.awt.Font.ITALIC));
		List<TreeColumn> columns = table.mgr.getColumns();
		boolean indent = !columns.isEmpty() && columns.get(0).showExpandState;
		g.drawText(text, DefaultTextCellTemplate.TEXT_X + (indent ? TreeTable.INDENT : 0), y + 4);
	}

	@Override
	public void dispose() {
	}
}
