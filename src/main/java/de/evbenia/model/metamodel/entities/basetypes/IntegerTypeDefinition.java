package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.IntegerElement;

/**
 * The integer type. Decimals are cut to their integer part, true is 1, a date is its day number
 * and text that is no number is 0.
 */
public class IntegerTypeDefinition extends BaseTypeDefinition {

	private static final IntegerElement DEFAULT = new IntegerElement(0);

	public IntegerTypeDefinition() {
		super("Integer");
	}

	@Override
	public IFieldEntry getDefaultValue() {
		return DEFAULT;
	}

	@Override
	protected IFieldEntry convertPlain(Object value) {
		return new IntegerElement((int) toNumber(value));
	}
}
