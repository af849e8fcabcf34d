package de.evbenia.model.evaluation.entities.operands;

/**
 * A named category that groups parametric filters.
 * 
 * @see de.evbenia.model.filters.process.ParametricFiltersManager#filters
 */
public class FilterCategory implements IOperand {
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
