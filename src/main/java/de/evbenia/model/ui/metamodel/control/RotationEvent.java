/*
 * An undoable transaction recording one rotation, move or zoom of the editor view, chosen by its
 * key. Rotation is reversed here through the negated angle, while moves and zooms hand the whole
 * event to the controller for both undo and redo. The key also serves as the message naming the
 * step.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;

public class RotationEvent extends AbstractTransaction {

    private final MMEditorController controller;

    public final RotationEventKey key;
    public double value;
    public Point loc;

    public RotationEvent(MMEditorController controller, double value, RotationEventKey key) {
        this.controller = controller;
        this.value = value;
        this.key = key;
    }
    /**
     * A move needs only a location; value stays 0.
     */
    public RotationEvent(MMEditorController controller, Point loc) {
        key = RotationEventKey.moved;
        this.controller = controller;
        this.loc = loc;
    }
    public RotationEvent(MMEditorController controller, double value, Point loc, RotationEventKey key) {
        this.controller = controller;
        this.value = value;
        this.loc = loc;
        this.key = key;
    }

    @Override
    public void undo() {
        switch (key) {
        case rotated:
            // Undo rotates by minus the recorded angle and redo by the angle itself, so a value of
            // 30 is undone by rotateBack(-30).
            controller.rotateBack(-value);
            break;
        case moved:
            controller.unDone(this);
            break;
        case zoomed:
            controller.unDone(this);
            break;
        }
    }

    @Override
    public void redo() {
        switch (key) {
        case rotated:
            controller.rotateBack(value);
            break;
        case moved:
            controller.unDone(this);
            break;
        case zoomed:
            controller.unDone(this);
            break;
        }
    }

    @Override
    public II18nMsg getMsg() {
        return key;
    }

    @Override
    public String toString() {
        return I18NMessages.getMessage(getMsg());
    }
}
