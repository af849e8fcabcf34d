/*
 * Kinds of view change a RotationEvent records, each carrying the message key that getKey returns
 * for looking up its localized text.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.II18nMsg;

public enum RotationEventKey implements II18nMsg {
   
    rotated("RotationChangeEvent.rotated.Text"),
    moved("RotationChangeEvent.moved.Text"),
    zoomed("RotationChangeEvent.zoomed.Text");
    
    public final String name;
    
    private RotationEventKey(String name) {
        this.name = name;
    }

    @Override
    public String getKey() {
        return name;
    }
}
