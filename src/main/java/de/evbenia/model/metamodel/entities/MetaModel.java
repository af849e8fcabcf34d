package de.evbenia.model.metamodel.entities;

import de.evbenia.model.metamodel.process.BaseTypeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta model: the user defined element types in their order.
 */
public class MetaModel {

	private final List<TypeDefinition> userTypes = new ArrayList<TypeDefinition>();

	/**
	 * @return a copy of the user types in their order
	 */
	public synchronized TypeDefinition[] getUserTypes() {
		return userTypes.toArray(new TypeDefinition[userTypes.size()]);
	}

	/**
	 * Appends the type; a type without id gets the next free one.
	 */
	public synchronized void addType(TypeDefinition td) {
		if (td.id <= 0) {
			int max = 0;
			for (TypeDefinition t : userTypes)
				max = Math.max(max, t.id);
			td.id = max + 1;
		}
		userTypes.add(td);
	}

	public synchronized void removeUserType(TypeDefinition td) {
		userTypes.remove(td);
	}

	/**
	 * Moves the type before the target type, or to the end if the target is null.
	 */
	public synchronized void moveType(TypeDefinition td, TypeDefinition target) {
		userTypes.remove(td);
		int index = target != null ? userTypes.indexOf(target) : -1;
		userTypes.add(index >= 0 ? index : userTypes.size(), td);
	}

	/**
	 * @return the user type of the name, or null
	 */
	public synchronized TypeDefinition getUserType(String name) {
		for (TypeDefinition td : userTypes)
			if (td.getName().equals(name))
				return td;
		return null;
	}

	/**
	 * @return the user or base type of the name, or null
	 */
	public TypeDefinition getType(String name) {
		TypeDefinition td = getUserType(name);
		return td != null ? td : BaseTypeFactory.getBaseType(name);
	}
}
