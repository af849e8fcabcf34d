package de.evbenia.model.metamodel.entities;

import de.evbenia.model.metamodel.entities.basetypes.StringTypeDefinition;

/**
 * The type of a controlled path property: a text value that follows the path (a navigation
 * rule) kept as the values of the property.
 */
public class ControlledPathTypeDefinition extends StringTypeDefinition {

	/** the property whose values this type follows */
	public final PropertyDefinition pd;

	/** the path as last taken over from the property */
	public String path;

	public ControlledPathTypeDefinition(PropertyDefinition pd) {
		super("ControlledPath");
		this.pd = pd;
		path = pd.getValues();
	}
}
