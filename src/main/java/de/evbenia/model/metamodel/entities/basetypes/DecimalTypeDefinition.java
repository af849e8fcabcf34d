package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.DecimalElement;
import de.evbenia.model.elements.entities.IFieldEntry;

/**
 * The decimal type. true is 1, a date is its day number and text that is no number is 0.
 */
public class DecimalTypeDefinition extends BaseTypeDefinition {

	private static final DecimalElement DEFAULT = new DecimalElement(0);

	public DecimalTypeDefinition() {
		super("Decimal");
	}

	@Override
	public IFieldEntry getDefaultValue() {
		return DEFAULT;
	}

	@Override
	protected IFieldEntry convertPlain(Object value) {
		return new DecimalElement(toNumber(value));
	}
}
