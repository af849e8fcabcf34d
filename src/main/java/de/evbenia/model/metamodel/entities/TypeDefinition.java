package de.evbenia.model.metamodel.entities;

import de.evbenia.model.elements.entities.IFieldEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Definition of an element type of the meta model: its name, its ordered property definitions
 * and the layout data of its figure in the graphical editor. Base types (see
 * {@link #isBaseType()}) are value types and have no properties.
 */
public class TypeDefinition {

	/** unique id of a user type within the meta model (0 until the meta model assigns one) */
	public int id;

	/** location of the type figure */
	public int x, y;

	/** size of the type figure beyond its preferred size */
	public int addWidth, addHeight;

	/** color of the type figure as "r,g,b", or null */
	public String color;

	/** documentation and responsible person */
	public String description, responsible;

	/** whether the changes of the elements of this type are kept in the history */
	public boolean history = true;

	/** the type whose elements own the elements of this type, or null */
	public TypeDefinition hostType;

	private String name = "";

	/** path of the display text of an element (e.g. "name"), or null */
	private String stringRep;

	private final List<PropertyDefinition> propDefs = new ArrayList<PropertyDefinition>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the path that gives the display text of an element, or null
	 */
	public String getStringRep() {
		return stringRep;
	}

	public void setStringRep(String stringRep) {
		this.stringRep = stringRep;
	}

	/**
	 * @return a copy of the property definitions in their order
	 */
	public PropertyDefinition[] getPropDefs() {
		return propDefs.toArray(new PropertyDefinition[propDefs.size()]);
	}

	/**
	 * @return the property definition of the name, or null
	 */
	public PropertyDefinition getPropDef(String name) {
		for (PropertyDefinition pd : propDefs)
			if (pd.getName().equals(name))
				return pd;
		return null;
	}

	public boolean containsPropDef(String name) {
		return getPropDef(name) != null;
	}

	/**
	 * @return the property definitions whose type is an element type (relations), in their order
	 */
	public List<PropertyDefinition> getRelations() {
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		for (PropertyDefinition pd : propDefs)
			if (pd.getType() != null && !pd.getType().isBaseType())
				result.add(pd);
		return result;
	}

	/** Appends the property definition; called by its constructor. */
	void addPropDef(PropertyDefinition pd) {
		propDefs.add(pd);
	}

	/**
	 * Moves the property definition to the index, counted after taking it out of the list.
	 * An index beyond the end appends it.
	 */
	public void movePropDef(PropertyDefinition pd, int index) {
		propDefs.remove(pd);
		propDefs.add(Math.max(0, Math.min(index, propDefs.size())), pd);
	}

	public void removePropDef(PropertyDefinition pd) {
		propDefs.remove(pd);
	}

	/**
	 * @return true for value types (string, number, date ...), false for element types
	 */
	public boolean isBaseType() {
		return false;
	}

	/**
	 * @return the value an element holds while no value is set; null for element types
	 */
	public IFieldEntry getDefaultValue() {
		return null;
	}

	/**
	 * @return whether the entry holds the default value of this type (null counts as default)
	 */
	public boolean isDefaultValue(IFieldEntry entry) {
		IFieldEntry dflt = getDefaultValue();
		return entry == null || (dflt != null && Objects.equals(dflt.getValue(), entry.getValue()));
	}

	@Override
	public String toString() {
		return name;
	}
}
