package de.evbenia.model.elements.process;

import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.metamodel.entities.TypeDefinition;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the elements of one user type by their primary key.
 */
public class TypeManager {

	/** the type of the elements */
	public final TypeDefinition td;

	/** set when the type was deleted; its elements are gone and are dropped at the next commit */
	public boolean toBeDeleted;

	private boolean dirty;

	private final Map<Integer, TypedElement> elements = new TreeMap<Integer, TypedElement>();

	public TypeManager(TypeDefinition td) {
		this.td = td;
	}

	/**
	 * @return the element of the key, made if it does not exist yet
	 */
	public synchronized TypedElement loadElement(int pk) {
		return elements.computeIfAbsent(pk, k -> new TypedElement(td, k));
	}

	/**
	 * @return the element of the key, or null
	 */
	public synchronized TypedElement getElement(int pk) {
		return toBeDeleted ? null : elements.get(pk);
	}

	/**
	 * @return the elements in the order of their keys (none once the type is deleted)
	 */
	public synchronized TypedElement[] getElements() {
		return toBeDeleted ? new TypedElement[0] : elements.values().toArray(new TypedElement[elements.size()]);
	}

	/**
	 * @return whether elements changed since the last commit
	 */
	public boolean isDirty() {
		return dirty;
	}

	/** Marks the elements as (possibly) changed, so they are stored at the next commit. */
	public void markDirty() {
		dirty = true;
	}

	/** Marks the elements as stored. */
	void clean() {
		dirty = false;
	}
}
