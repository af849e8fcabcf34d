/*
 * Gives the explorer tree's cells a section or entry template, picked from each line's data, and
 * one shared free-text editor for renaming. The editor is built once in the constructor and handed
 * out for every cell. Its bounds are inset differently for section and entry cells, it starts with
 * all text selected, and typed keys end the edit instead of being inserted. The table only arrives
 * through setTable after construction, and getTemplate passes it into every template it creates.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.workbench.explorer.EntryTemplate;
import de.evbenia.core.ui.workbench.explorer.ExplorerLineElement;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;
import de.evbenia.core.ui.workbench.explorer.SectionTemplate;

import java.util.List;

public class ExplorerCellTemplateFactory implements ICellTemplateFactory {

	
	protected TreeTable table;
	
	protected FreeTextEditorTemplate editor;
	
	protected final ExplorerPane view;
	
	public ExplorerCellTemplateFactory(ExplorerPane view) {
		this.view = view;
		editor = new FreeTextEditorTemplate() {
			
			protected void adaptBoundIndent(TreeCell cell, Rectangle bounds) {
				if (cell.template instanceof SectionTemplate) {
					// The fixed offsets are reduced by Text.TEXT_INSETS, so the editor's own text
					// insets are counted inside them rather than added on top.
					bounds.shrink(new Insets(5 - Text.TEXT_INSETS.top, 23 - Text.TEXT_INSETS.left, 0, 4 + Text.TEXT_INSETS.getWidth()));
				}
				else if (cell.template instanceof EntryTemplate) {
					// Entry cells use smaller offsets than section cells (2 and 21 instead of 5
					// and 23). Cells with any other template keep their bounds unchanged.
					bounds.shrink(new Insets(2 - Text.TEXT_INSETS.top, 21 - Text.TEXT_INSETS.left, 0, 4 + Text.TEXT_INSETS.getWidth()));
				}
			}
			
			public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
				super.startEditing(me, refreshHandler);
				text.selHandler.selectAll();
			}
			
			@Override
			public void insert(List<KeyEvent> kes) {
				// A null or empty key list leaves editing running. Only a real keystroke cancels
				// it.
				if (kes == null || kes.isEmpty()) {
					return;
				}
				// typed keys are not inserted; they only end the edit mode
				text.cancelEditing();
			}
			
		};
	}
	
	
	@Override
	public void setTable(TreeTable table) {
		this.table = table;
	}

	@Override
	public void dispose() {
		
	}

	
	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		// The cast assumes every explorer line carries an ExplorerLineElement. A new template is
		// built on each call. The section template returns itself as the double-click target, so a
		// double-click anywhere in a section cell hits the template and never a child figure.
		return ((ExplorerLineElement)cell.line.data).isSection ? new SectionTemplate(table) {
			@Override
			public Figure findMouseDoubleClickTarget(Point pt) { 
				return this; 
			}
		} : new EntryTemplate(table, view);
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		return editor;
	}


	@Override
	public int getCommonCellHeight() {
		return -1;
	}


	@Override
	public void paintNewLine(Graphics g, int y, String text) { }
	
}
