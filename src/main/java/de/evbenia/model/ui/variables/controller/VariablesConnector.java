package de.evbenia.model.ui.variables.controller;

import de.evbenia.core.ui.treetable.control.FlatEditingConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TreeTable connector for {@link VariableFacade} instances used by the {@link VariablesController}. Provides
 * columns for the variable name, type and path, returns all relevant information about the variable.
 */
public class VariablesConnector extends FlatEditingConnector<VariableFacade> {
	private final VariablesController controller;
	
	/** Basic column for the variable name */
	public final TreeColumn name = new TreeColumn(I18NKeys.varColumnName, 100);
	/** Basic column for the variable type */ 
	public final TreeColumn type = new TreeColumn(I18NKeys.varColumnType, 100);
	/** Basic column for the variable path */ 
	public final TreeColumn path = new TreeColumn(I18NKeys.varColumnPath, -1);
	
	private final boolean global;
	
	/**
	 * Constructor taking the controller and the scope of the managed variables.
	 * 
	 * @param controller
	 * 		controller for variables of interest
	 * @param global
	 * 		{@code true} indicates that global variables are managed with this connector
	 */
	public VariablesConnector(VariablesController controller, boolean global) {
		super();
		this.controller = controller;
		this.global = global;
		// These inherited texts are set after super(), overriding the defaults.
		NEW_CELL_TEXT = I18NKeys.newVariable;
		DELETE_TOOLTIP = I18NKeys.deleteVariable;
	}
	
	@Override
	protected VariableFacade createNewElement() {
		// New entries start without a definition. VariableFacade.update creates one when it is
		// first needed.
		return controller.getNewVarFacade(null);
	}

	@Override
	public void doUpdateCellContent(VariableFacade facade, TreeCell cell, TreeColumn column) {
		if (column == null) {
			return;
		}
		if (column == name) {
			cell.setText(facade.name);
		} else if (column == type && !cell.line.isNewLine) {
			TypeDefinition td = facade.getType();
			if (td != null) {
				cell.setText(td.getName());
			}
		} else if (column != type) {
			// Every column other than name and type, that is the path column, shows the rule text.
			cell.setText(facade.getText());
		}
	}
	
	/**
	 * Removes all defined columns from this connector.
	 */
	public void resetColumns() {
		clearColumns();
	}

	@Override
	protected void setColumns(List<TreeColumn> columns) {
		columns.add(name);
		name.fix = true;
		// The type column is only added for non-global variables, and only when more than one
		// distinct type name occurs. These names come from the existing variables together with
		// the controller's type names. The selectable labels come only from the controller's
		// names.
		if (!global) {
			Set<String> types = new HashSet<String>();
			for (VariableFacade variable : getElementsWithoutNew()) {
				TypeDefinition td = variable.getType();
				if (td != null) {
					types.add(td.getName());
				}
			}
			types.addAll(controller.getTypeNames());
			if (types.size() > 1) {
				columns.add(type);
				type.setLabels(controller.getTypeNames().toArray());
			}
		}
		columns.add(path);
	}
	
	@Override
	public boolean checkEditAllowance(TreeCell treeCell) {
		return controller.checkEditAllowance(); 
	}

	@Override
	protected void doSetValue(VariableFacade facade, TreeColumn column, String text) {
		if (column == null) {
			return;
		}
		if (column == name) {
			facade.setName(text);
		} else if (column == type) {
			facade.setType(text);
		} else {
			// Path edits go straight to the rule manager. Name and type edits go through the
			// facade, which reports them to the controller.
			facade.getRuleManager().applyText(text);
		}
	}

	@Override
	protected void newElementUsed(VariableFacade facade) {
		controller.newVariableUsed(facade);
	}
	
	@Override
	protected void hiddenStateChanged(VariableFacade facade) {
		// A change of the hidden state is always reported as a deletion.
		controller.variableDeleted(facade);
	}
	
	@Override
	protected void doReportModified() {
		controller.fireModified();
	}
}
