/*
 * Keys and message resource names for RelationEvent. Each key ending in 0 or 1 shares one resource
 * name with its partner, so both ends show the same text and differ only in the arguments that
 * RelationEvent.getMsg passes.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.II18nMsg;

public enum RelationEventKey implements II18nMsg {
	created("RelationChangeEvent.created.Text"),
	deleted("RelationChangeEvent.deleted.Text"),
	cardinalityChanged0("RelationChangeEvent.cardinalityChanged.Text"),
	cardinalityChanged1("RelationChangeEvent.cardinalityChanged.Text"),
	nameChanged0("RelationChangeEvent.nameChanged.Text"),
	nameChanged1("RelationChangeEvent.nameChanged.Text"),
	copyChanged0("RelationChangeEvent.copyChanged.Text"),
	copyChanged1("RelationChangeEvent.copyChanged.Text"),
	historyChanged0("RelationChangeEvent.historyChanged.Text"),
	historyChanged1("RelationChangeEvent.historyChanged.Text"),
	descChanged("RelationChangeEvent.descChanged.Text"),
	respChanged("RelationChangeEvent.respChanged.Text");
	
	public final String name;
	
	RelationEventKey(String name) {
		this.name = name;
	}
	
	
	/**
	 * Returns the resource name passed to the constructor, not the constant's own name().
	 */
	public String getKey() {
		return name;
	}
}
