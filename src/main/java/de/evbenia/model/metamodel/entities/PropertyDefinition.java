package de.evbenia.model.metamodel.entities;

import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.evaluation.formatting.DateFormatter;
import de.evbenia.model.evaluation.formatting.IEvalResultFormatter;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.evaluation.formatting.ToStringFormatter;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.basetypes.BaseTypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of one property of an element type. Its type is a base type (a value property) or
 * an element type (a relation, with an optional reverse property on the other type).
 */
public class PropertyDefinition {

	/** the property of the other type that holds the opposite direction of a relation, or null */
	public PropertyDefinition reverse;

	/** the end of a one-to-one relation that is stored as the leading one */
	public boolean primary;

	/** whether the value is taken over when an element is copied */
	public boolean copy;

	/** history mode: 0 none, 1 full, 2 last change only */
	public int history = ModelHistoryManager.captureHistory ? 1 : 0;

	/** uniqueness: 0 none, 1 optional, 2 mandatory */
	public int unique;

	/** documentation, responsible person and default headline in object templates */
	public String description, responsible, defltHeadline;

	/** default format pattern of the values (see {@link #getFormatter()}), or null */
	public String defltFormat;

	/** rule text of the default value, or null */
	public String dfltValue;

	private final TypeDefinition owner;
	private String name;
	private TypeDefinition type;
	private boolean toMany;

	/** the fixed values (comma separated) or the path of a controlled path property */
	private String values;

	private IEvalResultFormatter formatter;

	/**
	 * Creates the property and appends it to the properties of its owner.
	 */
	public PropertyDefinition(TypeDefinition owner, String name, TypeDefinition type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
		owner.addPropDef(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TypeDefinition getOwner() {
		return owner;
	}

	public TypeDefinition getType() {
		return type;
	}

	public void setType(TypeDefinition type) {
		this.type = type;
	}

	/**
	 * @return the qualified name "Type.property"
	 */
	public String getPropName() {
		return owner.getName() + "." + name;
	}

	public boolean isToMany() {
		return toMany;
	}

	public void setToMany(boolean toMany) {
		this.toMany = toMany;
	}

	/**
	 * @return the values text as set (fixed values or controlled path), or null
	 */
	public String getValues() {
		return values;
	}

	/**
	 * Sets the fixed values as comma separated text (or the path of a controlled path); blank
	 * text removes them.
	 */
	public void setValues(String values) {
		this.values = values == null || values.trim().isEmpty() ? null : values;
	}

	public boolean hasValues() {
		return values != null;
	}

	/**
	 * @return the fixed values, trimmed, or null if there are none
	 */
	public List<String> getValuesList() {
		if (values == null)
			return null;
		List<String> list = new ArrayList<String>();
		for (String v : values.split(","))
			if (!v.trim().isEmpty())
				list.add(v.trim());
		return list;
	}

	/** Sets the default format pattern. */
	public void setFormat(String format) {
		defltFormat = format;
		formatter = null;
	}

	/**
	 * @return the formatter of the values, made from the type and the default format
	 */
	public IEvalResultFormatter getFormatter() {
		if (formatter == null) {
			if (type == BaseTypeFactory.getIntegerType() || type == BaseTypeFactory.getDecimalType())
				formatter = new NumberFormatter(defltFormat, type == BaseTypeFactory.getIntegerType(), false);
			else if (type == BaseTypeFactory.getDateType())
				formatter = new DateFormatter(defltFormat, false);
			else {
				formatter = new ToStringFormatter(this);
				formatter.setPattern(defltFormat);
			}
		}
		return formatter;
	}

	/** Drops the formatter, e.g. after a type change; the next use makes a new one. */
	public void resetFormatter() {
		formatter = null;
	}

	/**
	 * Converts a value to the type of this property.
	 * 
	 * @param value a value entry (wrapped or not), an element, or a plain Java value (String,
	 *              Integer, Double, Boolean, Date, null)
	 * @return the entry to store in this property
	 * @throws EvaluationException if the value cannot be held by this property
	 */
	public IFieldEntry adaptValue(Object value) throws EvaluationException {
		if (value instanceof IEntryWrapper)
			value = ((IEntryWrapper) value).getEntry();
		if (type instanceof BaseTypeDefinition)
			return ((BaseTypeDefinition) type).convert(value);
		if (value == null || (value instanceof TypedElement && ((TypedElement) value).td == type))
			return (IFieldEntry) value;
		throw new EvaluationException("Value " + value + " does not fit " + getPropName());
	}

	@Override
	public String toString() {
		return getPropName();
	}
}
