package de.evbenia.model.evaluation.formatting;

import de.evbenia.model.metamodel.entities.PropertyDefinition;

/**
 * Formats values by their plain text. The pattern is kept as free text.
 */
public class ToStringFormatter extends AbstractFormatter {

	/** the property whose values are formatted, or null */
	public final PropertyDefinition pd;

	private String pattern = "";

	public ToStringFormatter(PropertyDefinition pd) {
		this.pd = pd;
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public void setPattern(String pattern) {
		this.pattern = pattern == null ? "" : pattern.trim();
	}

	@Override
	protected boolean acceptPattern(String text) {
		setPattern(text);
		return true;
	}

	@Override
	public String getVisiblePattern() {
		return pattern;
	}

	@Override
	public String format(Object value) {
		return value == null ? "" : value.toString();
	}
}
