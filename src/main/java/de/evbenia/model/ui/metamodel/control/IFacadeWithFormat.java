package de.evbenia.model.ui.metamodel.control;

/**
 * Interface for facade objects having UI-representation of
 * default format property.
 */
public interface IFacadeWithFormat {

	/**
	 * Stores new default format in model.
	 * @param format new default format property.
	 */
	public void setFormat(String format);
}
