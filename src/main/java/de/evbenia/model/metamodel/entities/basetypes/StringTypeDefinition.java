package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.BooleanElement;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.StringElement;

/**
 * The text type. Other values become their text (dates in the default date format of the
 * language).
 */
public class StringTypeDefinition extends BaseTypeDefinition {

	private static final StringElement DEFAULT = new StringElement("");

	public StringTypeDefinition() {
		super("String");
	}

	protected StringTypeDefinition(String name) {
		super(name);
	}

	@Override
	public IFieldEntry getDefaultValue() {
		return DEFAULT;
	}

	@Override
	protected IFieldEntry convertPlain(Object value) {
		if (value instanceof Boolean)
			value = new BooleanElement((Boolean) value);
		return value == null ? DEFAULT : new StringElement(value.toString());
	}
}
