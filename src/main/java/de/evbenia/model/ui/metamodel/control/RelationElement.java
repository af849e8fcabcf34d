/*
 * Adapts one end of a RelationFacade for description editing: index true selects pd1 and false
 * selects pd2. Description and responsible are shared by both ends and are changed through the
 * controller.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.activities.IDataWrapper;
import de.evbenia.model.metamodel.entities.PropertyDefinition;

public class RelationElement implements IDataWrapper<PropertyDefinition>, IFacadeWithDescription {
	public RelationFacade rel;
	public boolean index;
	
	public RelationElement(RelationFacade rel, boolean index) {
		this.rel = rel;
		this.index = index;
	}
	
	public PropertyDefinition getElement() {
		return index  ?  rel.pd1 : rel.pd2;
	}

	public String getDescription() {
		return rel.desc;
	}
	
	public void setDescription(String text) {
		rel.controller.setDescription(rel, text);
	}
	
	public String getResponsible() {
		return rel.resp;
	}
	
	public void setResponsible(String resp) {
		rel.controller.setResponsible(rel, resp);
	}	
}
