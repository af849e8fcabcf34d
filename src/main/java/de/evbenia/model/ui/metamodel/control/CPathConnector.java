package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.ui.treetable.control.FlatEditingConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.model.ui.I18NKeys;

import java.util.List;

/**
 * Maintains the control path definitions of a type represented
 * by a {@link TypeFacade} object.
 */
public class CPathConnector extends FlatEditingConnector<CPathFacade> {

	/**
	 * Column containing control path names.
	 */
	public final TreeColumn name = new TreeColumn (I18NKeys.cPathName, 100);
	
	/**
	 * Column containing control path definitions.
	 */
	public final TreeColumn path = new TreeColumn(I18NKeys.cPathPath, -1);

	/**
	 * Backward reference to type for which control paths are controlled.
	 */
	private TypeFacade type;
	
	/**
	 * @param type reference to model object.
	 */
	public CPathConnector(TypeFacade type) {
		this.type = type;
		NEW_CELL_TEXT = I18NKeys.newCPath;
		DELETE_TOOLTIP = I18NKeys.deleteCPath;
	}
	
	/**
	 * A null column leaves the cell empty; any other column than name shows the path.
	 */
	public void doUpdateCellContent(CPathFacade data, TreeCell cell, TreeColumn column) {
		String text = "";
		try {
			if (column == name) {
				text = data.name;
			} else if (column != null) {
				text = data.getPath();
			}
		} catch (Exception e) {
			// invalid control path data leaves the cell empty
		}
		cell.setText(text);
	}

	protected void setColumns(List<TreeColumn> columns) {
		columns.add(name);
		columns.add(path);
	}

	protected CPathFacade createNewElement() {
		return type.getNewCPath();
	}

	protected void newElementUsed(CPathFacade cPath) {
		// The controller is told about the new control path only once the new-element row is
		// actually used.
		cPath.type.controller.propertyCreated(cPath);
	}
	
	public void doSetValue(CPathFacade cFacade, TreeColumn column, String text) {
		// A null column is ignored, and every non-null column other than name is treated as the
		// path column.
		if (column == null) {
			return;
		}
		if (column == name) {
			cFacade.setName(text);
		} else {
			cFacade.getControlledPathFacade().getRuleManager().applyText(text);
		}
	}
	
	protected void doReportModified() {
		type.controller.fireModified();
	}
	
	protected void hiddenStateChanged(CPathFacade cFacade) {
		// A hidden control path is deleted, not just hidden.
		cFacade.delete();
	}
	
}
