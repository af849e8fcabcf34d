package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.DateElement;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.metamodel.entities.TypeDefinition;

import java.util.Date;

/**
 * A value type. It converts values of any base type into its own values.
 */
public abstract class BaseTypeDefinition extends TypeDefinition {

	protected BaseTypeDefinition(String name) {
		setName(name);
	}

	@Override
	public boolean isBaseType() {
		return true;
	}

	/**
	 * Converts a value into a value of this type; a value that has no counterpart becomes the
	 * default value.
	 * 
	 * @param value a value entry or a plain Java value (String, Number, Boolean, Date), or null
	 * @return the converted value entry
	 * @throws EvaluationException if the value is no base value (e.g. an element)
	 */
	public IFieldEntry convert(Object value) throws EvaluationException {
		if (value instanceof IFieldEntry && !(value instanceof DateElement))
			value = ((IFieldEntry) value).getValue();
		if (value instanceof Date)
			value = new DateElement(((Date) value).getTime());
		if (value != null && !(value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof DateElement))
			throw new EvaluationException("No " + getName() + " value: " + value);
		return convertPlain(value);
	}

	/**
	 * @param value null, a String, Number, Boolean or DateElement
	 * @return the value of this type
	 */
	protected abstract IFieldEntry convertPlain(Object value);

	/**
	 * @return the number of a value (0 for null or text that is no number)
	 */
	protected static double toNumber(Object value) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		if (value instanceof DateElement)
			return ((DateElement) value).getNumberValue();
		if (value instanceof String)
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		return 0;
	}
}
