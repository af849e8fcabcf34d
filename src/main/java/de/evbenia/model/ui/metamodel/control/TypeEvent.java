package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;

/**
 * TypeEvents are undo events that indicate changes to a Type.
 * 
 * TypeEvents cover changes concerning the layout of the type
 * and its properties.
 */
public class TypeEvent extends AbstractTransaction {
	/** related {@link TypeFacade} */
	public final TypeFacade type;
	/** specific {@link TypeEventKey}. */
	public final TypeEventKey key;

	
	/** Old dimension (if stored). */
	private Dimension moved;
	/** Old rectangle (if stored). */
	private Rectangle resized;
	/** Old text (if stored). */
	private String oldText;
	/** New text (if stored). */
	private String newText;
	/** Old int value (if stored). */
	public int oldInt;
	/** New int value (if stored). */
	private int newInt;
	/** Old boolean value (if stored). */
	private boolean oldBoolean;
	/** New boolean value (if stored). */
	private boolean newBoolean;
	/** Target {@link TypeFacade} (if stored). */
	public TypeFacade target;
	
	
	/**
	 * Constructor for basic events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, TypeEventKey key){
		// Each constructor sets only the field its key needs; the others stay null, 0 or false.
		// Key and constructor must match, or undo and redo read an unset field.
		this.type = type;
		this.key = key;
	}
	
	/**
	 * Constructor for <i>moved</i> events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param delta - the delta covered
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, Dimension delta, TypeEventKey key){
		this.type = type;
		this.key = key;
		moved = delta;
	}
	
	/**
	 * Constructor for <i>string changed</i> events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param text - the old text
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, String text, TypeEventKey key){
		this.type = type;
		this.key = key;
		oldText = text;
	}
	
	/**
	 * Constructor for <i>int changed</i> events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param index - the old index
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, int index, TypeEventKey key){
		this.type = type;
		this.key = key;
		oldInt = index;
	}
	
	/**
	 * Constructor for <i>bool changed</i> events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param flag - the old flag
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, boolean flag, TypeEventKey key){
		this.type = type;
		this.key = key;
		oldBoolean = flag;
	}
	
	/**
	 * Constructor for <i>resized</i> events.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param delta - the resize delta
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, Rectangle delta, TypeEventKey key){
		this.type = type;
		this.resized = delta;
		this.key = key;
	}

	/**
	 * Constructor for events with a target type.
	 * 
	 * @param type - related {@link TypeFacade}
	 * @param targetType - a target {@link TypeFacade}
	 * @param key - specific {@link TypeEventKey}
	 */
	public TypeEvent(TypeFacade type, TypeFacade targetType, TypeEventKey key){
		this.type = type;
		this.target = targetType;
		this.key = key;
	}
	
	@Override
	public boolean hasEvents() {
		// Always reports content, so every TypeEvent counts as a real step.
		return true;
	}
	
	@Override
	public void undo() {
		// Text, int and boolean cases save the current value into the new* field before restoring
		// the old one. Redo reapplies that value, so redo is only meaningful after undo.
		switch(key){
		
		case created: 
			type.setHidden(true); break;
		case deleted: 
			type.setHidden(false); break;
			
		case moved: 
			// moved holds the delta: undo passes its negation to moveBack and redo passes the
			// delta itself.
			type.moveBack(moved.getNegated()); break;
		case resized: 
			// Undo gives resize the stored rectangle with both location and size negated, the
			// reverse of what redo gives it.
			type.resize(new Rectangle(resized.getLocation().getNegated(), resized.getSize().getNegated()));
			type.controller.typeMoveBack(type); break;
			
		case nameChanged:
			newText = type.name;
			type.name = oldText; break;
		case displayChanged:
			newText = type.display;
			type.display = oldText; break;
		case hostTypeChanged: 
			newText = type.hostType;
			type.hostType = oldText;break;	
		case parentChildChanged: 
			newInt = type.prntChld;
			type.prntChld = oldInt; break;	
		case descriptionChanged: 
			newText = type.description;
			type.description = oldText; break;	
		case responsibleChanged: 
			newText = type.responsible;
			type.responsible = oldText; break;	
		case colorChanged:
			newText = type.getColorString();
			// Colors are kept as strings in the event and converted back through getColor.
			type.color = type.getColor(oldText); break;
		case historyChanged: 
			newBoolean = type.history;
			type.history = oldBoolean; break;	
		case reordered:
			// reorderType returns the previous index. Undo keeps it for redo, and redo's return
			// refreshes oldInt for the next undo.
			newInt = type.reorderType(oldInt); break;	
			
		default: break;
		}
		// Listeners are notified after every undo, even for keys without a case.
		type.fireModified();
	}

	@Override
	public void redo() {
		switch(key){
		
		case created: 
			type.setHidden(false); break;
		case deleted: 
			type.setHidden(true); break;
			
		case moved: 
			type.moveBack(moved); break;
		case resized:
			type.resize(resized);
			type.controller.typeMoveBack(type); break;
		
		case nameChanged:
			type.name = newText; break;
		case displayChanged:
			type.display = newText; break;
		case hostTypeChanged: 
			type.hostType = newText; break;	
		case parentChildChanged: 
			type.prntChld = newInt; break;	
		case descriptionChanged: 
			type.description = newText; break;	
		case responsibleChanged: 
			type.responsible = newText; break;	
		case colorChanged: 
			type.color = type.getColor(newText); break;
		case historyChanged: 
			type.history = newBoolean; break;	
		case reordered:
			oldInt = type.reorderType(newInt); break;	
			
		default: break;
		}
		type.fireModified();
	}

	public II18nMsg getMsg() {
		// The facade is the only message argument for the text named by key.
		return new I18NMessage(key, new Object[]{type});
	}

	@Override
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}

}
