package de.evbenia.model.ui.filters.control;

import de.evbenia.model.filters.entities.NamedFilterGroup;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.ruleparsing.entities.ValidationContext;

/**
 * Façade for {@link NamedFilterGroup} to support editing.<br>
 * Forwards modification events to the explorer and editor controllers.
 *
 */
public class ParametricFilterFacade {

	/** the entity */
	public NamedFilterGroup filter;

	/** validation context */
	public ValidationContext ctx;
	
	/** explorer controller */
	public final ParametricFilterExplorerConnector eController;
	
	/** editor controller */
	public ParametricFilterEditorController controller;
	
	/** the name */
	public String name;
	
	/** the type filter facades */
	public TypeFilterConnector typeFilters = new TypeFilterConnector(this);
	
	/** hidden state */
	public boolean hidden;

	
	/**
	 * Create a new facade with given controller.
	 * @param controller the controller
	 */
	public ParametricFilterFacade(ParametricFilterExplorerConnector controller) {
		eController = controller;
	}
	
	
	/**
	 * Set the controller to use.
	 * @param controller
	 */
	public void setEditorController(ParametricFilterEditorController controller) {
		this.controller = controller;
		controller.setExplorerController(eController);
	}
	
	
	/**
	 * Initialize facade with entity.
	 * @param filter the entity
	 * @param ctx validation context
	 */
	public void initialize(NamedFilterGroup filter, ValidationContext ctx) {
		this.filter = filter;
		this.ctx = ctx;
		typeFilters.clear();
		if (filter != null) {
			name = filter.name;
			
			for (TypeFilter typeFilter : filter.typeFilters) {
				TypeFilterFacade tfFacade = typeFilters.createNewElement();
				typeFilters.add(tfFacade);
				tfFacade.initialize(typeFilter, ctx);				
			}
		}
	}
	
	
	/**
	 * Update the entity's data.<br>
	 * Creates a new entity if there is none.
	 * @return updated parametric filter
	 */
	public NamedFilterGroup updateParametricFilter() {
		if (filter == null) {
			filter = new NamedFilterGroup();
		}
		
		filter.name = name;
		typeFilters.update(filter.typeFilters);
		return filter;
	}
	
	
	/**
	 * Allow controller to hide this Filter.
	 */
	public void deleteFilter() {
		hidden = true;
		eController.parametricFilterDeleted(this);
	}
	
	
	
	/**
	 * Set the name.<br>
	 * Does just tell the controller.
	 * @param name the new name
	 */
	public void setFilterName(String name) {
		if (!this.name.equals(name.trim())) {
			eController.filterNameChanged(this, name.trim());
		}
	}
	
	/**
	 * Forward event to the editor controller
	 * @param tf
	 */
	public void newTypefilterCreated(TypeFilterFacade tf) {
		controller.newTypefilterCreated(this, tf);		
	}

	/**
	 * Forward event to the editor controller
	 * @param tf
	 */
	public void typeFilterDeleted(TypeFilterFacade tf) {
		controller.typeFilterDeleted(this, tf);
	}

	/**
	 * Forward event to the editor controller
	 * @param facade
	 * @param name
	 */
	public void filterTypeChanged(TypeFilterFacade facade, String name) {
		controller.filterTypeChanged(this, facade, name);
	}
	
	/**
	 * Forward event to the editor controller
	 * @param facade
	 * @param rule
	 */
	public void filterRuleChanged(TypeFilterFacade facade, String rule) {
		controller.filterRuleChanged(this, facade, rule);
	}
}
