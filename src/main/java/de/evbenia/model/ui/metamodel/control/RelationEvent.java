/*
 * Undoable transaction for one change to a RelationFacade, identified by a RelationEventKey. The
 * constructor records the current value of the field that the key names before the change is made.
 * Undo saves the value now present and restores the recorded one, and redo writes back what undo
 * saved. Both finish by firing a modification on the relation.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;

public class RelationEvent extends AbstractTransaction {
	public final RelationEventKey key;
	public final RelationFacade rel;

	/**
	 * Each key uses only one of these old/new pairs.
	 */
	private int oldInt; private int newInt;               // cardinality, history
	private String oldText; private String newText;       // names, desc, responsible
	private boolean oldBoolean; private boolean newBoolean; // copy
	
	public RelationEvent(RelationFacade rel, RelationEventKey key) {
		this.rel = rel;
		this.key = key;

		// created and deleted record nothing; their undo and redo only toggle the relation's
		// hidden state.
		if (key == RelationEventKey.cardinalityChanged0) {
			this.oldInt = rel.cardinality[0];		
		}
		else if (key == RelationEventKey.cardinalityChanged1) {
			this.oldInt = rel.cardinality[1];		
		}
		else if (key == RelationEventKey.nameChanged0) {
			this.oldText = rel.name1;		
		}
		else if (key == RelationEventKey.nameChanged1) {
			this.oldText = rel.name2;		
		}
		else if (key == RelationEventKey.copyChanged0) {
			this.oldBoolean = rel.isCopy(true);		
		}
		else if (key == RelationEventKey.copyChanged1) {
			this.oldBoolean = rel.isCopy(false);		
		}
		else if (key == RelationEventKey.historyChanged0) {
			this.oldInt = rel.getHistory(true);		
		}
		else if (key == RelationEventKey.historyChanged1) {
			this.oldInt = rel.getHistory(false);		
		}
		else if (key == RelationEventKey.descChanged) {
			this.oldText = rel.desc;		
		}
		else if (key == RelationEventKey.respChanged) {
			this.oldText = rel.resp;		
		}
	}

	public boolean hasEvents() {
		return true;
	}
	
	public void undo() {
		switch (key) {
			case created:
				rel.setHidden(true);
				break;
			case deleted:
				rel.setHidden(false);
				break;
			case cardinalityChanged0:
				// The new values are captured only here in undo, so redo has meaningful values
				// only after an undo.
				newInt = rel.cardinality[0];	
				rel.cardinality[0] = oldInt;
				break;
			case cardinalityChanged1:
				newInt = rel.cardinality[1];	
				rel.cardinality[1] = oldInt;		
				break;
			case nameChanged0:
				newText = rel.name1;	
				rel.name1 = oldText;		
				break;
			case nameChanged1:
				newText = rel.name2;	
				rel.name2 = oldText;		
				break;
			case copyChanged0:
				// copyChanged0 reads through isCopy(true) and restores copy[1]; the keys ending in
				// 1 use copy[0], and the history keys follow the same slot pairing.
				newBoolean = rel.isCopy(true);		
				rel.copy[1] = oldBoolean;
				break;
			case copyChanged1:
				newBoolean = rel.isCopy(false);		
				rel.copy[0] = oldBoolean;
				break;
			case historyChanged0:
				newInt = rel.getHistory(true);		
				rel.history[1] = oldInt;
				break;
			case historyChanged1:
				newInt = rel.getHistory(false);		
				rel.history[0] = oldInt;
				break;				
			case descChanged:
				newText = rel.desc;		
				rel.desc = oldText;
				break;				
			case respChanged:
				newText = rel.resp;		
				rel.resp = oldText;
				break;				
		}
		
		rel.fireModified();
	}
	
	public void redo() {
		switch (key) {
			case created:
				rel.setHidden(false);
				break;
			case deleted:
				rel.setHidden(true);
				break;
			case cardinalityChanged0:
				rel.cardinality[0] = newInt;		
				break;
			case cardinalityChanged1:
				rel.cardinality[1] = newInt;		
				break;
			case nameChanged0:
				rel.name1 = newText;		
				break;
			case nameChanged1:
				rel.name2 = newText;		
				break;
			case copyChanged0:
				rel.copy[1] = newBoolean;
				break;
			case copyChanged1:
				rel.copy[0] = newBoolean;
				break;
			case historyChanged0:
				rel.history[1] = newInt;
				break;
			case historyChanged1:
				rel.history[0] = newInt;
				break;				
			case descChanged:
				rel.desc = newText;
				break;				
			case respChanged:
				rel.resp = newText;
				break;				
		}
		
		rel.fireModified();
	}
	
	public II18nMsg getMsg() {
		switch (key) {
			case created:
			case deleted:
			case descChanged:
			case respChanged:
				// end2 may be null, which yields an empty second argument.
				return new I18NMessage(key, rel.end1.name, rel.end2  != null  ?  rel.end2.name  :  "");
			case cardinalityChanged0:
			case nameChanged1:
			case copyChanged1:
			case historyChanged1:
				// Ends are shown as "Type.name"; without end2 only name2 is used.
				return new I18NMessage(key, rel.end2  !=  null  ?  rel.end2.name + "." + rel.name2  :  rel.name2);
			case cardinalityChanged1:
			case nameChanged0:
			case copyChanged0:
			case historyChanged0:
				return new I18NMessage(key, rel.end1.name + "." + rel.name1);
		}			
		// Every key returns above, so this line is reached only if a key is added to the enum
		// without a case.
		return key;
	}
	
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}
}
