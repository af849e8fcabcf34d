/*
 * Table connector that lists the relations grouped in one RelationCompositeFacade, with one column
 * for each end type. The reverse flag swaps which end's type heading and relation name appear in
 * the left and right columns, and edits in a column write the name for that same end. The extra
 * new-row element is replaced by a named relation from the controller once it is used, and hiding
 * a row deletes its relation.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.treetable.control.FlatEditingConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

import java.util.List;

public class RelationConnector extends FlatEditingConnector<RelationFacade> implements IImageNames {
	private static final int MIN_COLUMN_WIDTH = 100;
	
	private RelationCompositeFacade facade;
	public final TreeColumn leftSide = new TreeColumn(-1);
	public final TreeColumn rightSide = new TreeColumn(-1);
	public boolean reverse;
	
	public RelationConnector(RelationCompositeFacade facade) {
		this.facade = facade;
		NEW_CELL_TEXT = I18NKeys.newNamedRelation;
	}
	
	public void consolidate() {
		// With one member or none left, the controller is asked to consolidate the composite.
		if (facade.members.size() <= 1)
			facade.controller.consolidate(facade);
	}
	
	public void refresh(boolean reverse) {
		this.reverse = reverse;
		leftSide.msg = new I18NWrapper(facade.getTypeName(reverse));
		rightSide.msg = new I18NWrapper(facade.getTypeName(!reverse));
	}
	
	@Override
	public void doUpdateCellContent(RelationFacade facade, TreeCell cell, TreeColumn column) {
		if (column == null)
			return;
		
		// The left column, headed by getTypeName(reverse), shows the name for the !reverse end;
		// the right column shows the opposite pairing.
		if (column == leftSide)
			cell.setText(facade.getName(!reverse));
		else
			cell.setText(facade.getName(reverse));
	}

	protected void setColumns(List<TreeColumn> columns) {
		leftSide.msg = new I18NWrapper(facade.getTypeName(reverse));
		leftSide.minWidth = MIN_COLUMN_WIDTH;
		leftSide.optimalWidth = true;
		columns.add(leftSide);
		
		rightSide.msg = new I18NWrapper(facade.getTypeName(!reverse));
		rightSide.minWidth = MIN_COLUMN_WIDTH;
		rightSide.optimalWidth = true;
		columns.add(rightSide);
	}
	
	@Override
	protected RelationFacade createNewElement() {
		return new RelationFacade(facade.controller);
	}

	@Override
	protected void newElementUsed(RelationFacade data) {
		// The used new-row element is replaced by a named relation that the controller creates.
		newElement = facade.controller.newNamedFacade(facade);
	}

	public boolean checkEditAllowance(TreeCell cell) {
		// Editing is allowed only where that side has nonzero cardinality. The right column checks
		// getCardinality(!reverse), as its cardinality image does.
		if (((RelationFacade)cell.line.data.getData()).getCardinality((cell.getColumn() == rightSide) != reverse) != RelationFacade.NONE)
			return true;

		return false;
	}
	
	@Override
	protected void doSetValue(RelationFacade facade, TreeColumn column, String text) {
		if (column == null)
			return;
		
		if (column == leftSide)
			facade.setName(text, !reverse);
		else
			facade.setName(text, reverse);
	}

	protected void doReportModified() {
	}
	
	protected void fillContextMenu(MenuElementContainer menu, ActivityContext context) {
		Activity icon = new Activity(I18NKeys.newNamedRelation) {
			public void run() {
				facade.controller.newNamedFacade(facade);
			}
			
		};
		icon.image = "new_sm";
		icon.context = context;
		menu.addElement(icon);
		
		super.fillContextMenu(menu, context);
	}
	
	@Override
	protected void hiddenStateChanged(RelationFacade facade) {
		// Hiding a row is turned into deleting its relation.
		facade.delete();
	}
}
