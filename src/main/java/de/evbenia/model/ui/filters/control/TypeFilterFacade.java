package de.evbenia.model.ui.filters.control;

import de.evbenia.core.ui.treetable.control.IDataElement;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.parser.ParsedRule;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * Façade for {@link TypeFilter} to support editing.<br>
 * Provides delayed creation of entity and forwarding of modification events
 * to the controller
 *
 */
public class TypeFilterFacade implements IRuleFacade, IDataElement {

	/** the entity */
	public TypeFilter filter;

	/** the container facade */
	private final ParametricFilterFacade container;
	
	/** the rule manager */
	public NavRuleManager ruleMgr;
	
	/** deleted state */
	boolean hidden;

	
	/**
	 * Create a new facade with given container.
	 * @param container the parent facade
	 */
	public TypeFilterFacade(ParametricFilterFacade container) {
		this.container = container;
	}
	
	/**
	 * The base type.
	 * @return the type or null if not set
	 */
	public TypeDefinition getType() {
		return ruleMgr.getBaseType();
	}
	
	
	public ParsedRule getParsedRule() {
		return ruleMgr.getParsedRule();
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;		
	}
	
	/**
	 * Initialize facade with entity.
	 * @param filter the entity
	 * @param ctx validation context
	 */
	public void initialize(TypeFilter filter, ValidationContext ctx) {
		this.filter = filter;
		if (ruleMgr == null) {
			ruleMgr = new NavRuleManager(ctx);
			ruleMgr.addListener(this);
		}
		if (filter != null) {
			ruleMgr.setBaseType(filter.type);
			ruleMgr.setInitialText(filter.path);
		}
	}
	
	
	/**
	 * Update the entity's data.<br>
	 * Returns null if no base type is set.
	 * @return updated filter or null
	 */
	public TypeFilter updateFilter() {
		if (ruleMgr == null) return null;
		if (filter == null) {
			filter = new TypeFilter();
		}
		
		filter.path = ruleMgr.getTextForSave();
		try {
			filter.type = ruleMgr.getBaseType().getName();
		} catch (NullPointerException npe) {
			return null;
		}
		return filter;
	}


	@Override
	public NavRuleManager getRuleManager() {
		return ruleMgr;
	}


	public void applyEdit(String old, String current) {
		container.filterRuleChanged(this, old);
	}


	/**
	 * Set the base type.<br>
	 * Does just tell the controller.
	 * @param name the new type name
	 */
	public void setType(String name) {
		TypeDefinition td = getType();
		if (td != null && td.getName().equals(name.trim())) return;
		container.filterTypeChanged(this, name.trim());
	}
}
