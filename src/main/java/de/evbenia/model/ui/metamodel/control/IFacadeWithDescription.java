package de.evbenia.model.ui.metamodel.control;

/**
 * Interface for facade objects having UI-representation of description
 * and responsibility properties.
 */
public interface IFacadeWithDescription {

	/**
	 * @return property description.
	 */
	public String getDescription();
	
	/**
	 * Stores new property description in model.
	 * @param description new property description.
	 */
	public void setDescription(String description);
	
	/**
	 * @return facade's responsible property for maintenance.
	 */
	public String getResponsible();
	
	/**
	 * @param responsible new responsible property for maintenance.
	 */
	public void setResponsible(String responsible);
}
