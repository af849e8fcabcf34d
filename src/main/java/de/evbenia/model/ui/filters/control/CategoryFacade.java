package de.evbenia.model.ui.filters.control;

import de.evbenia.model.evaluation.entities.operands.FilterCategory;
import de.evbenia.model.filters.entities.NamedFilterGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Façade for {@link FilterCategory} to support editing.<br>
 * Provides delayed creation of entity and forwarding of modification events
 * to the controller
 *
 */
public class CategoryFacade {
	
	/** the entity */
	public FilterCategory category;
	
	/** controller to forward events */
	public ParametricFilterExplorerConnector controller;
	
	/** the name */
	public String name = "";
	
	/** content */
	public List<ParametricFilterFacade> filters = new ArrayList<ParametricFilterFacade>();

	/** deleted state */
	public transient boolean hidden;
	
	/** 
	 * Create a new facade with given controller.
	 * @param controller the controller
	 */
	public CategoryFacade(ParametricFilterExplorerConnector controller) {
		this.controller = controller;
	}
	
	/**
	 * Initialize facade with entity.
	 * @param category the entity
	 * @param filters the contained filter facades
	 */
	public void initialize(FilterCategory category, List<ParametricFilterFacade> filters) {
		this.category = category;
		name = category.getName();
		
		this.filters.clear();
		this.filters.addAll(filters);
	}
	
	/**
	 * Update the entity's data.<br>
	 * Creates a new entity if there is none.
	 * @return contained filters
	 */
	public List<NamedFilterGroup> updateCategory() {
		if (category == null) {
			category = new FilterCategory();
		}
		category.setName(name);
		
		List<NamedFilterGroup> filters = new ArrayList<NamedFilterGroup>();
		for (ParametricFilterFacade facade : this.filters) {
			if (!facade.hidden) {
				NamedFilterGroup filter = facade.updateParametricFilter();
				if (!filter.isEmpty()) {
					filters.add(filter);
				}
			}
		}
		return filters;
	}
	
	/**
	 * Allow controller to hide this category.
	 */
	public void deleteCategory() {
		hidden = true;
		controller.categoryDeleted(this);
	}
	
	/**
	 * Set the name.<br>
	 * Does just tell the controller.
	 * @param name the new name
	 */
	public void setName(String name) {
		if (!this.name.equals(name.trim())) {
			controller.categoryNameChanged(this, name.trim());
		}
	}
}
