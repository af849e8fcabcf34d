package de.evbenia.model.evaluation.entities.operands;

import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation path: starting at the elements of {@link #baseType}, the {@link #properties} are
 * followed one after the other.
 */
public class PathOperand implements IOperand {
	/** the type the path starts at */
	public final TypeDefinition baseType;
	/** the properties followed, in order; empty for the base elements themselves */
	public final List<PropertyDefinition> properties;

	public PathOperand(TypeDefinition baseType, List<PropertyDefinition> properties) {
		this.baseType = baseType;
		this.properties = new ArrayList<PropertyDefinition>(properties);
	}
}
