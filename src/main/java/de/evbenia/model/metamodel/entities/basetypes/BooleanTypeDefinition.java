package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.BooleanElement;
import de.evbenia.model.elements.entities.DateElement;
import de.evbenia.model.elements.entities.IFieldEntry;

/**
 * The truth value type. Numbers other than 0, existing dates and the texts "true" and the label
 * of true are true.
 */
public class BooleanTypeDefinition extends BaseTypeDefinition {

	private static final BooleanElement DEFAULT = new BooleanElement(false);

	public BooleanTypeDefinition() {
		super("Boolean");
	}

	@Override
	public IFieldEntry getDefaultValue() {
		return DEFAULT;
	}

	@Override
	protected IFieldEntry convertPlain(Object value) {
		if (value instanceof Boolean)
			return new BooleanElement((Boolean) value);
		if (value instanceof String)
			return new BooleanElement("true".equalsIgnoreCase(((String) value).trim())
					|| new BooleanElement(true).toString().equals(value));
		if (value instanceof DateElement)
			return new BooleanElement(((DateElement) value).getValue() != null);
		return new BooleanElement(toNumber(value) != 0);
	}
}
