/*
 * Wraps a property definition and its reverse as one editable relation between two type facades.
 * initialize reads both properties into per-end arrays and names, reverse swaps every per-end
 * value at once, and the getters derive display values from those arrays. Changes to name,
 * cardinality, copy flag and history are handed to the controller, not written here. Protection is
 * cached and recomputed only by refreshProtectionState.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.treetable.control.IDataElement;
import de.evbenia.model.evaluation.process.EditabilityTester;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.ui.I18NKeys;

/**
 * The relation facade is responsible for managing the relation, i.e. capsules both directed related properties
 * linking two types.<br>
 * Thus, the facade may be understood as one (rather than two) connection between two type facades.
 */

public class RelationFacade implements IDataElement {

    /**
     * Cardinality codes; NONE marks an end without a property, and getName then gives an empty
     * name for it.
     */
    public static final int NONE = 0;
    public static final int TO_ONE = 1;
    public static final int TO_MANY = 2;

    public final MMEditorController controller;

    public TypeFacade end1, end2;
    /**
     * Slot 1 holds the data of pd1 (owned by end1) and slot 0 that of pd2 (owned by end2); a new
     * relation starts one-to-one.
     */
    public int[] cardinality = new int[]{TO_ONE, TO_ONE};
    public boolean[] copy = new boolean[2];
    public int[] history;
    public String name1 = "", name2 = "", desc = "", resp = "";

    public PropertyDefinition pd1, pd2;

    private boolean hidden, dontShow;

    public RelationFacade(MMEditorController controller) {
        this.controller = controller;
        // Both ends start from the global capture flag, 1 or 0, until the forward branch of
        // initialize copies the properties' own values.
        int hist = ModelHistoryManager.captureHistory ? 1 : 0;
        this.history = new int[]{hist, hist};
    }

    public void initialize(PropertyDefinition pd) {
        // If end2 already owns pd, pd is the reverse side of this relation, so it is read into
        // slot 0 and the ends keep their direction.
        if (end2 != null && end2.td == pd.getOwner())
            initializeReverse(pd);
        else {
            end1 = controller.getTypeFacade(pd.getOwner());
            end2 = controller.getTypeFacade(pd.getType());

            pd1 = pd;
            name1 = pd1.getName();
            cardinality[1] = pd1.isToMany() ? TO_MANY : TO_ONE;
            copy[1] = pd1.copy;
            history[1] = pd1.history;

            pd2 = pd.reverse;
            // Without a reverse property, end 2 gets a three-space placeholder and cardinality
            // NONE, so getName(true) returns an empty string.
            name2 = pd2 != null ? pd2.getName() : "   ";
            cardinality[0] = pd2 == null ? NONE : pd2.isToMany() ? TO_MANY : TO_ONE;
            copy[0] = pd2 != null ? pd2.copy : false;
            history[0] = pd2 != null ? pd2.history : ModelHistoryManager.captureHistory ? 1 : 0;
        }

        // Description and responsible come from pd1 first; pd2 fills each only while it is still
        // empty, e.g. pd1 without a description yields pd2's.
        if (pd1 != null && pd1.description != null)
            desc = pd1.description;
        if (pd1 != null && pd1.responsible != null)
            resp = pd1.responsible;
        if (desc.isEmpty() && pd2 != null && pd2.description != null)
            desc = pd2.description;
        if (resp.isEmpty() && pd2 != null && pd2.responsible != null)
            resp = pd2.responsible;
    }

    /**
     * Initializes the facade from a property owned by the second association end,
     * so the relation is kept in its existing direction.
     */
    private void initializeReverse(PropertyDefinition pd) {
        end2 = controller.getTypeFacade(pd.getOwner());
        end1 = controller.getTypeFacade(pd.getType());

        pd2 = pd;
        name2 = pd2.getName();
        cardinality[0] = pd2.isToMany() ? TO_MANY : TO_ONE;
        copy[0] = pd2.copy;

        pd1 = pd.reverse;
        name1 = pd1 != null ? pd1.getName() : "   ";
        cardinality[1] = pd1 == null ? NONE : pd1.isToMany() ? TO_MANY : TO_ONE;
        copy[1] = pd1 != null ? pd1.copy : false;
    }

    /**
     * Sets up a parent-child self relation on one type: end 1 is the to-many children side, and
     * the parent side takes the type's prntChld value.
     */
    public void initializeNewPrntChld(TypeFacade type) {
        end1 = type;
        end2 = type;
        name1 = "children";
        cardinality[1] = TO_MANY;
        name2 = "parent";
        cardinality[0] = type.prntChld;
    }

    /**
     * Every per-end value moves with its end, so slot 1 still describes end1 and pd1 afterwards;
     * hidden and protection are not per end and stay.
     */
    public void reverse() {
        TypeFacade etemp = end1;
        end1 = end2;
        end2 = etemp;

        PropertyDefinition ptemp = pd1;
        pd1 = pd2;
        pd2 = ptemp;

        String ntemp = name1;
        name1 = name2;
        name2 = ntemp;

        int sTemp = cardinality[1];
        cardinality[1] = cardinality[0];
        cardinality[0] = sTemp;

        boolean cTemp = copy[1];
        copy[1] = copy[0];
        copy[0] = cTemp;

        int hTemp = history[1];
        history[1] = history[0];
        history[0] = hTemp;
    }

    /**
     * The relation is protected when either existing property fails the show check; a missing
     * property never protects it.
     */
    public void refreshProtectionState() {
        // evtl. Caching einbauen?
        dontShow = (pd1 != null && !EditabilityTester.checkPropertyShowPermission(pd1))
                || (pd2 != null && !EditabilityTester.checkPropertyShowPermission(pd2));
    }

    @Override
    public boolean isEditEnabled() {
        return controller.isEditEnabled();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isProtected() {
        return dontShow;
    }

    public void delete() {
        hidden = true;
        controller.relationDeleted(this);
    }

    /**
     * Index {@code 0} refers to the second association end, index {@code 1} to the first association end.
     */
    public int getCardinality(boolean reverse) {
        return reverse ? cardinality[1] : cardinality[0];
    }

    /**
     * Index {@code 0} refers to the second association end, index {@code 1} to the first association end.
     */
    public void setCardinality(int index, int cardinality) {
        controller.setCardinality(this, index, cardinality);
    }

    /**
     * For false it gives name1, for true name2, each blank while the cardinality in its own slot
     * is NONE.
     */
    public String getName(boolean reverse) {
        return reverse ? cardinality[0] > NONE ? name2 : "" : cardinality[1] > NONE ? name1 : "";
    }

    public void setName(String text, boolean reverse) {
        controller.setName(this, reverse ? 1 : 0, text);
    }

    public String getTypeName(boolean reverse) {
        return reverse ? end2.name : end1.name;
    }

    /**
     * An end is dependent when its type's name equals the other end's host type; false compares
     * end1.name with end2.hostType.
     */
    public boolean isDependent(boolean reverse) {
        TypeFacade owner = reverse ? end2 : end1;
        TypeFacade other = reverse ? end1 : end2;
        return owner.name.equals(other.hostType);
    }

    public boolean isCopy(boolean reverse) {
        if (canCopy(reverse) && (reverse ? copy[1] : copy[0]))
            return true;
        return false;
    }

    /**
     * Copying is denied only when the slot read by getCardinality(!reverse) is neither NONE nor
     * TO_MANY and the other direction is not dependent. Example: false reads cardinality[1];
     * TO_ONE with end2.name unlike end1.hostType gives false.
     */
    public boolean canCopy(boolean reverse) {
        int state = getCardinality(!reverse);

        if (!isDependent(!reverse) && state != NONE && state != TO_MANY)
            return false;
        else
            return true;
    }

    public void setCopy(boolean copy, boolean reverse) {
        controller.setCopy(this, reverse, copy);
    }

    public int getHistory(boolean reverse) {
        return reverse ? history[1] : history[0];
    }

    public void saveHistory(int hist, boolean reverse) {
        controller.saveHistory(this, reverse, hist);
    }

    public II18nMsg getHistKey(boolean reverse) {
        // 0 maps to the no key, 1 to yes, and any other value to the last-value key.
        switch (getHistory(reverse)) {
            case 0:
                return I18NKeys.columnHistoryNo;
            case 1:
                return I18NKeys.columnHistoryYes;
            default:
                return I18NKeys.columnHistoryLast;
        }
    }

    void fireModified() {
        controller.fireModified(this);
    }
}
