package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.model.ui.metamodel.control.RelationConnector;

/**
 * Creates templates for the scroll table in a {@link RelationEditPopupFigure}.
 *
 */
public class RelationEditTemplateFactory extends DefaultCellTemplateFactory {

	/** The model. */
	private final RelationConnector conn;
	/** The editor template for the left column of the table. */
	private FreeTextEditorTemplate leftTemplate;
	/** The editor template for the right column of the table. */
	private FreeTextEditorTemplate rightTemplate;
	/**
	 * A dummy cell template stored for use when editor templates are created and
	 * to determine the indent of a cell text (cardinality ordering dependent).
	 */
	RelationCellTemplate dummy;

	/**
	 * Creates a new template factory.
	 * 
	 * @param table the table for which cells this factory creates templates for
	 * @param conn the model
	 */
	public RelationEditTemplateFactory(TreeTable table, RelationConnector conn) {
		this.conn = conn;
		setTable(table);
	}

	@Override
	public ICellTemplate getTemplate(TreeCell cell) {
		// A null cell asks for the dummy, which is a left-column template so that its indent
		// applies to the left editor.
		if (cell == null) //create the dummy
			return dummy != null ? dummy : new RelationCellTemplate(table, true);

		TreeColumn column = cell.getColumn();
		// Columns are matched by identity with the connector's sides. Any other column gets no
		// template.
		if (column == conn.leftSide)
			return new RelationCellTemplate(table, true);
		else if (column == conn.rightSide)
			return new RelationCellTemplate(table, false);
		else
			return null;
	}

	protected void createEditorTemplates() {
		// Must exist before the editors are used, because their setCell reads its indent.
		dummy = (RelationCellTemplate) getTemplate(null);

		leftTemplate = new FreeTextEditorTemplate() {
			@Override
			public void setCell(TreeCell cell, Rectangle bounds) {
				// The left editor starts after the image. With an image 16 wide the indent is 19,
				// so x grows by 19 and the width shrinks by 19.
				int space = dummy.getTextIndent();
				bounds.x += space;
				bounds.width -= space;
				super.setCell(cell, bounds);
			}
		};
		rightTemplate = new FreeTextEditorTemplate() {
			@Override
			public void setCell(TreeCell cell, Rectangle bounds) {
				// The image is at the right, so only the width is reduced.
				bounds.width -= dummy.getTextIndent();
				super.setCell(cell, bounds);
			}
		};
	}

	@Override
	public ICellEditorTemplate getEditorTemplate(TreeCell cell) {
		// cell must not be null here.
		TreeColumn column = cell.getColumn();
		if (column == conn.leftSide)
			return leftTemplate;
		else if (column == conn.rightSide)
			return rightTemplate;
		else
			return null;
	}

}
