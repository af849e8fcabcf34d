/*
 * Message keys that name the kinds of undoable property change. PropertyEvent switches on these
 * constants in undo and redo, and uses the constant itself as the message in getMsg.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.II18nMsg;

/**
 * Message keys of {@link PropertyEvent}s.
 */
public enum PropertyEventKey implements II18nMsg {

	created ("PropertyChangeEvent.created.Text"),
	deleted ("PropertyChangeEvent.deleted.Text"),
	moved ("PropertyChangeEvent.moved.Text"),
	nameChanged ("PropertyChangeEvent.nameChanged.Text"),
	typeChanged ("PropertyChangeEvent.typeChanged.Text"),
	displayChanged ("PropertyChangeEvent.displayChanged.Text"),
	fixedValuesChanged ("PropertyChangeEvent.fixedValuesChanged.Text"),
	defaultFormatChanged ("PropertyChangeEvent.defaultFormatChanged.Text"),
	copyChanged ("PropertyChangeEvent.copyChanged.Text"),
	historyChanged ("PropertyChangeEvent.historyChanged.Text"),
	uniqueChanged ("PropertyChangeEvent.uniqueChanged.Text"),
	defltValueChanged ("PropertyChangeEvent.defltValueChanged.Text"),
	descriptionChanged ("PropertyChangeEvent.descriptionChanged.Text"),
	responsibleChanged ("PropertyChangeEvent.responsibleChanged.Text"),
	controlledPathChanged ("PropertyChangeEvent.controlledPathChanged.Text");

	/**
	 * Name of key.
	 */
	public final String name;

	/**
	 * @param name message key of enum constant.
	 */
	private PropertyEventKey(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the field holding the message key, for example "PropertyChangeEvent.created.Text"
	 * for created. Enum.name() instead returns the constant's own name, "created".
	 */
	public String getKey() {
		return name;
	}

}
