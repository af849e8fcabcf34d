package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * Undoable change of a property represented by a {@link PropertyFacade}.
 */
public class PropertyEvent extends AbstractTransaction {

	/**
	 * Key of this event.
	 */
	public final PropertyEventKey key;
	
	/**
	 * Facade representing the affected property of this event.
	 */
	public final PropertyFacade prop;
	
	/**
	 * In cases of moving a property, this field may
	 * contain the reference property to which it's moved.
	 */
	public PropertyFacade ref;
	
	/**
	 * In cases of property changes, this string field is used for 
	 * text-based changes. 
	 */
	private String oldText;

	/**
	 * In cases of property changes, this string field is used for 
	 * text-based redo-changes - set only in undo method.
	 */
	private String newText;

	/**
	 * In cases of property changes, this boolean field is used for 
	 * boolean-based changes. 
	 */
	private boolean oldBoolean;

	/**
	 * In cases of property changes, this boolean field is used for 
	 * boolean-based redo-changes - set only in undo method.
	 */
	private boolean newBoolean;

	/**
	 * In cases of property changes, this integer field is used for 
	 * integer-based changes. 
	 */
	private int oldInt;

	/**
	 * In cases of property changes, this integer field is used for 
	 * integer-based redo-changes - set only in undo method.
	 */
	private int newInt;

	/**
	 * Initializes fields of this object.
	 * @param prop affected property represented by this object.
	 * @param key type of this event.
	 */
	public PropertyEvent(PropertyFacade prop, PropertyEventKey key) {
		this.prop = prop;
		this.key = key;
	}
	
	/**
	 * Initializes fields of this object.
	 * @param prop affected property represented by this object.
	 * @param key type of this event.
	 * @param ref reference property for move operations.
	 */
	public PropertyEvent(PropertyFacade prop, PropertyEventKey key, PropertyFacade ref) {
		this(prop, key);
		this.ref = ref;
	}

	/**
	 * Initializes fields of this object.
	 * @param prop affected property represented by this object.
	 * @param text old text representation.
	 * @param key type of this event.
	 */
	public PropertyEvent(PropertyFacade prop, String text, PropertyEventKey key) {
		this(prop, key);
		oldText = text;
	}

	/**
	 * Initializes fields of this object.
	 * @param prop affected property represented by this object.
	 * @param b old boolean representation.
	 * @param key type of this event.
	 */
	public PropertyEvent(PropertyFacade prop, boolean b, PropertyEventKey key) {
		this(prop, key);
		oldBoolean = b;
	}

	/**
	 * Initializes fields of this object.
	 * @param prop affected property represented by this object.
	 * @param i old integer representation.
	 * @param key type of this event.
	 */
	public PropertyEvent(PropertyFacade prop, int i, PropertyEventKey key) {
		this(prop, key);
		oldInt = i;
	}

	/**
	 * This event always reports that it holds events.
	 */
	public boolean hasEvents() {
		return true;
	}

	/**
	 * undo saves the current value into the new* field before restoring the old one, so redo only
	 * has values after an undo.
	 */
	public void undo() {
		switch (key) {
		case created:
			prop.setHidden(true);
			break;
		case deleted:
			prop.setHidden(false);
			break;
		// Moves swap direction: the current predecessor, or null at index 0, is saved before
		// moving to ref and becomes the next ref. For [A, B, P], P's saved predecessor is B. Undo
		// and redo are therefore the same code.
		case moved:
			int index = prop.type.props.indexOf(prop);
			PropertyFacade newRef = (index > 0) ? prop.type.props.get(index - 1) : null;
			prop.type.moveProperty(prop, ref);
			ref = newRef;
			break;
		case nameChanged:
			newText = prop.name;
			prop.name = oldText;
			break;
		case typeChanged:
			newText = prop.targetType.getName();
			// oldText must be a name BaseTypeFactory resolves to a base type.
			prop.changeTargetType(BaseTypeFactory.getBaseType(oldText));
			// Only typeChanged and uniqueChanged also undo the base transaction.
			super.undo();
			break;
		case displayChanged:
			newText = prop.defltHeadline;
			prop.defltHeadline = oldText;
			break;
		case fixedValuesChanged:
			newText = prop.fixedValues;
			prop.fixedValues = oldText;
			break;
		case defaultFormatChanged:
			newText = prop.getFormatForUndo();
			prop.resetFormat(oldText);
			break;
		case copyChanged:
			newBoolean = prop.copy;
			prop.copy = oldBoolean;
			break;
		case historyChanged:
			newInt = prop.history;
			prop.history = oldInt;
			break;
		case uniqueChanged:
			newInt = prop.unique;
			prop.unique = oldInt;
			super.undo();
			break;
		case defltValueChanged:
			IRuleFacade.RuleFacade facade = prop.getDfltValueFacade();
			newText = facade.getText();
			facade.setText(oldText);
			break;
		case descriptionChanged:
			newText = prop.description;
			prop.description = oldText;
			break;
		case responsibleChanged:
			newText = prop.responsible;
			prop.responsible = oldText;
			break;
		case controlledPathChanged:
			// This cast only holds for events on CPathFacade properties.
			facade = ((CPathFacade) prop).getControlledPathFacade();
			newText = facade.getText();
			facade.setText(oldText);
			break;
		default:
			break;
		}
		// Listeners are notified after every key, including unhandled ones.
		prop.fireModified();
	}

	/**
	 * redo relies on values captured by an earlier undo; without one, text fields are null,
	 * booleans false and ints 0.
	 */
	public void redo() {
		switch (key) {
		case created:
			prop.setHidden(false);
			break;
		case deleted:
			prop.setHidden(true);
			break;
		case moved:
			int index = prop.type.props.indexOf(prop);
			PropertyFacade newRef = (index > 0) ? prop.type.props.get(index - 1) : null;
			prop.type.moveProperty(prop, ref);
			ref = newRef;
			break;
		case nameChanged:
			prop.name = newText;
			break;
		case typeChanged:
			prop.changeTargetType(BaseTypeFactory.getBaseType(newText));
			super.redo();
			break;
		case displayChanged:
			prop.defltHeadline = newText;
			break;
		case fixedValuesChanged:
			prop.fixedValues = newText;
			break;
		case defaultFormatChanged:
			prop.resetFormat(newText);
			break;
		case copyChanged:
			prop.copy = newBoolean;
			break;
		case historyChanged:
			prop.history = newInt;
			break;
		case uniqueChanged:
			prop.unique = newInt;
			super.redo();
			break;
		case defltValueChanged:
			prop.getDfltValueFacade().setText(newText);
			break;
		case descriptionChanged:
			prop.description = newText;
			break;
		case responsibleChanged:
			prop.responsible = newText;
			break;
		case controlledPathChanged:
			((CPathFacade) prop).getControlledPathFacade().setText(newText);
			break;
		default:
			break;
		}
		prop.fireModified();
	}
	
	/**
	 * Creates message describing this event.
	 * @return internationalizable message object 
	 * defined with this event.
	 */
	public II18nMsg getMsg() {
		// The key is the message and the property is its only parameter.
		return new I18NMessage (key, new Object[] {prop});
	}
	
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}
	
}
