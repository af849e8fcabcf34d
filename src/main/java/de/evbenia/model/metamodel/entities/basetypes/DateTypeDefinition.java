package de.evbenia.model.metamodel.entities.basetypes;

import de.evbenia.model.elements.entities.DateElement;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.evaluation.formatting.DateFormatter;

import java.util.Date;

/**
 * The date type. Numbers are day numbers (see {@link DateElement#getNumberValue()}), text is read
 * in the default date format of the language; 0, unreadable text and truth values give no date.
 */
public class DateTypeDefinition extends BaseTypeDefinition {

	private static final DateElement DEFAULT = new DateElement(null);

	public DateTypeDefinition() {
		super("Date");
	}

	@Override
	public IFieldEntry getDefaultValue() {
		return DEFAULT;
	}

	@Override
	protected IFieldEntry convertPlain(Object value) {
		if (value instanceof DateElement)
			return (DateElement) value;
		if (value instanceof Number && ((Number) value).doubleValue() != 0)
			return DateElement.fromNumber(((Number) value).doubleValue());
		if (value instanceof String) {
			Date date = new DateFormatter(null, false).parse((String) value);
			if (date != null)
				return new DateElement(date.getTime());
		}
		return DEFAULT;
	}
}
