package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.II18nMsg;

/**
 * Each {@link TypeEvent} must have a belonging key.
 * 
 * These keys mark the different possible types of {@link TypeEvent}s.
 */
public enum TypeEventKey implements II18nMsg {

	/** Created the {@link TypeFacade}.*/ created("TypeChangeEvent.created.Text"),
	/** Deleted the {@link TypeFacade}.*/ deleted("TypeChangeEvent.deleted.Text"),
	/** Changed location of the {@link TypeFacade}.*/ moved("TypeChangeEvent.moved.Text"),
	/** Changed size of the {@link TypeFacade}.*/ resized("TypeChangeEvent.resized.Text"),
	
	/** Renamed the {@link TypeFacade}.*/ nameChanged("TypeChangeEvent.nameChanged.Text"),
	/** Changed display parameter of the {@link TypeFacade}.*/ displayChanged("TypeChangeEvent.displayChanged.Text"),
	/** Changed hostType parameter of the {@link TypeFacade}.*/ hostTypeChanged("TypeChangeEvent.hostTypeChanged.Text"),
	/** Changed parentChild parameter of the {@link TypeFacade}.*/ parentChildChanged("TypeChangeEvent.parentChildChanged.Text"),
	/** Changed description of the {@link TypeFacade}.*/ descriptionChanged("TypeChangeEvent.descriptionChanged.Text"),
	/** Changed responsible parameter  of the {@link TypeFacade}.*/ responsibleChanged("TypeChangeEvent.responsibleChanged.Text"),
	/** Changed color of the {@link TypeFacade}.*/ colorChanged("TypeChangeEvent.colorChanged.Text"),
	/** Changed history parameter of the {@link TypeFacade}.*/ historyChanged("TypeChangeEvent.historyChanged.Text"),
	/** Reordered the {@link TypeFacade}.*/ reordered("TypeChangeEvent.reordered.Text");
	
	/** Reference key to I18N properties. */
	public final String name;
	
	/**
	 * Private constructor.
	 * @param nme - key
	 */
	private TypeEventKey(String nme){
		// This field is separate from Enum.name(), which returns the constant such as "created";
		// it holds the I18N properties key.
		name = nme;
	}

	@Override
	public String getKey() {
		// Message lookup uses the properties key, e.g. "TypeChangeEvent.created.Text", not the
		// constant name.
		return name;
	}
	
	
}
