package de.evbenia.model.ui.filters.control;

import de.evbenia.core.ui.treetable.control.FlatEditingConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat editing connector for filters.<br>
 * Provides two columns, {@link TypeFilterConnector#type} and
 * {@link TypeFilterConnector#rule} to edit a single filter.<br>
 * An unlimited number of filters may be created.
 *
 */
public class TypeFilterConnector extends FlatEditingConnector<TypeFilterFacade> {

	/** the parent */
	private ParametricFilterFacade pFacade;
	
	/** column */
	private TreeColumn type;

	/** column */
	private TreeColumn rule;
	
	/**
	 * Create a controller for given parent.
	 * @param pFacade
	 */
	public TypeFilterConnector(ParametricFilterFacade pFacade) {
		this.pFacade = pFacade;
		
		NEW_CELL_TEXT = I18NKeys.newTypeFilter;
		DELETE_TOOLTIP = I18NKeys.deleteTypeFilter;
	}

	@Override
	public TypeFilterFacade createNewElement() {
		TypeFilterFacade facade = new TypeFilterFacade(pFacade);
		facade.initialize(null, pFacade.ctx);
		return facade;
	}

	@Override
	protected void doUpdateCellContent(TypeFilterFacade filter, TreeCell cell, TreeColumn column) {
		if (column == type) {
			TypeDefinition baseType = filter.getRuleManager().getBaseType();
			cell.setText(baseType != null ? baseType.getName() : ""); //$NON-NLS-1$
			
		} else if (column == rule) {
			cell.setText(filter.getRuleManager().getOneLineText());
		}
	}


	protected void setColumns(List<TreeColumn> columns) {
		columns.add(type);
		columns.add(rule);
	}
	
	
	/**
	 * Set the columns to be used for editing.<br>
	 * Resets edit mode.
	 * @param type column
	 * @param rule column
	 */
	public void setColumns(TreeColumn type, TreeColumn rule) {
		this.type = type;
		this.rule = rule;
		clearColumns();
	}

	
	@Override
	protected void newElementUsed(TypeFilterFacade element) {
		pFacade.newTypefilterCreated(element);
	}
	
	@Override
	protected void hiddenStateChanged(TypeFilterFacade element) {
		pFacade.typeFilterDeleted(element);
	}
	
	@Override
	protected void doSetValue(TypeFilterFacade element, TreeColumn column, String value) {
		if (column == type) {
			element.setType(value);
		} else
			if (column == rule) {
				element.getRuleManager().applyText(value);
		}
	}
	
	/**
	 * List of possible type proposals.
	 * @return all available types from meta model but removing
	 * those which already have a filter.
	 */
	public List<TypeDefinition> getTypeProposals() {
		List<TypeDefinition> proposals = new ArrayList<TypeDefinition>();
		
		nextExtern:			
		for (TypeDefinition cand : pFacade.eController.getMmm().getUserTypes()) {
			for (TypeFilterFacade tf : getElementsWithoutNew()) {
				if (tf.getType() == cand) continue nextExtern;
			}
			proposals.add(cand);
		}
		
		return proposals;
	}

	/**
	 * Update the list of {@link TypeFilter}.<br>
	 * Does remove all {@link TypeFilter} instances from given
	 * list and adds all instances of {@link TypeFilterFacade}.
	 * @param filters
	 */
	public void update(List<TypeFilter> filters) {
		filters.clear();
		
		for (TypeFilterFacade tf : getElementsWithoutNew()) {
			if (tf != newElement) {
				TypeFilter filter = tf.updateFilter();
				if (filter != null) {
					filters.add(filter);
				}
			}
		}		
	}
	
	protected void doReportModified() {
		pFacade.controller.fireModified();
	}
}
