package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.facades.IFacade;
import de.evbenia.core.facades.ListRefreshHelper;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.model.evaluation.process.EditabilityTester;
import de.evbenia.model.metamodel.entities.ControlledPathTypeDefinition;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor-side mirror of one TypeDefinition. The public fields are bound to the UI, update* methods
 * copy them straight into td, and command methods hand the change to the controller instead.
 */
public class TypeFacade implements IFacadeWithDescription, IFacade<TypeDefinition> {

	/**
	 * Referenced type with attached behavior.
	 */
	public TypeDefinition td;

	/**
	 * The corresponding editor controller.
	 */
	public final MMEditorController controller;
	
	/**
	 * Bound only.
	 */
	public String name = "";
	
	/**
	 * Bound only.
	 */
	public String display;
	
	/**
	 * Bound only.
	 */
	public String hostType;
	
	/**
	 * Bound only.
	 */
	public int prntChld;
	
	/**
	 * Bound only.
	 */
	public String description;

	/**
	 * Bound only.
	 */
	public String responsible;
	
	/**
	 * Bound only.
	 */
	public RGB color = new RGB(0, 0, 0);
	
	public boolean history = true;
	
	public transient RelationFacade prntChldFacade;

	/**
	 * Bound only.
	 */
	public final List<PropertyFacade> props = new ArrayList<PropertyFacade>();

	/**
	 * Bound only.
	 */
	public final CPathConnector cPaths = new CPathConnector(this);

	public Point loc = new Point();
	public Dimension sizeOffset = new Dimension();

	/**
	 * Transient means no implicit binding activity on this one.
	 */
	public transient boolean hidden;
	
	/**
	 * This type is not visible.
	 */
	public boolean dontShow;

	/**
	 * Transient means no implicit binding activity on this one.
	 */
	public transient boolean isNew;

	/**
	 * Transient means no implicit binding activity on this one.
	 */
	public transient boolean needPositionRefresh;

	/**
	 * Creates a new type facade for the model editor.
	 * @param controller The corresponding editor controller.
	 */
	public TypeFacade(MMEditorController controller) {
		this.controller = controller;
	}
	
	/**
	 * @return The type this facade refers to.
	 */
	public TypeDefinition getElement() {
		return td;
	}
	
	/**
	 * Returns all properties that are actually to show.
	 */
	public List<PropertyFacade> getVisibleProperties() {
		List<PropertyFacade> result = new ArrayList<>();
		for (PropertyFacade prop : props) {
			if (prop.hidden || prop.dontShow) {
				continue;
			}
			// A property without a name gets the localized default, adapted by the controller, the
			// first time it is listed as visible.
			if (prop.name == null) {
				prop.name = controller.adaptPropertyName(
						I18NMessages.getMessage(I18NKeys.newPropertyName), prop);
			}
			result.add(prop);
		}
		return result;
	}
	
	/**
	 * Returns all non hidden properties and controlled paths of this type.
	 */
	public List<PropertyFacade> getPropertiesAndCPaths() {
		// Properties come first, then controlled paths. Both skip hidden entries, but unlike
		// getVisibleProperties, dontShow is not checked.
		List<PropertyFacade> result = new ArrayList<>();
		for (PropertyFacade prop : props) {
			if (!prop.hidden) {
				result.add(prop);
			}
		}
		for (PropertyFacade prop : cPaths.getElementsWithoutNew()) {
			if (!prop.hidden) {
				result.add(prop);
			}
		}
		return result;
	}
	
	public CPathFacade getNewCPath() {
		CPathFacade cPath = new CPathFacade(this);
		cPath.initializeNew();
		return cPath;
	}

	public String getDescription() {
		return description;
	}

	public String getResponsible() {
		return responsible;
	}

	/**
	 * Reloads all values from the referenced type.
	 */
	public void refresh() {
		// Requires td to be set. Every call clears hidden, whatever it was before.
		hidden = false;
		name = td.getName();
		if (td.hostType != null) {
			hostType = td.hostType.getName();
		}
		// A type without a stored color takes the controller's next color and writes it back to td
		// at once, so later refreshes keep it.
		if (td.color != null) {
			color = getColor(td.color);
		} else {
			color = controller.nextColor();
			updateColor();
		}
		display = td.getStringRep();
		description = td.description;
		responsible = td.responsible;
		loc.x = td.x;
		loc.y = td.y;
		sizeOffset.width = td.addWidth;
		sizeOffset.height = td.addHeight;
		history = td.history;
		refreshProtectionState();
		// Both refreshers read the same property definitions. Each factory accepts only its own
		// kind and returns null for the rest.
		propRefresher.refresh(td.getPropDefs(), props);
		cPathRefresher.refresh(td.getPropDefs(), cPaths.getInternalList());
	}

	public void refreshProtectionState() {
		dontShow = !EditabilityTester.checkTypeShowPermission(td);
	}
	
	/**
	 * Helper to refresh controlled paths of this type. Creates new CPathFacade if a new element appears.
	 */
	private ListRefreshHelper<PropertyDefinition, CPathFacade> cPathRefresher = new ListRefreshHelper<PropertyDefinition, CPathFacade>() {
		protected CPathFacade createNewFacade(PropertyDefinition pd) {
			if (pd == null || pd.getType() == null) {
				return null;
			}
			if (!(pd.getType() instanceof ControlledPathTypeDefinition)) {
				return null;
			}
			CPathFacade facade = new CPathFacade(TypeFacade.this);
			facade.pd = pd;
			return facade;
		}
	};
	
	/**
	 * Helper to refresh properties of this type. Creates new PropertyFacade if a new element appears.
	 */
	private ListRefreshHelper<PropertyDefinition, PropertyFacade> propRefresher = new ListRefreshHelper<PropertyDefinition, PropertyFacade>() {
		protected PropertyFacade createNewFacade(PropertyDefinition pd) {
			if (pd == null || pd.getType() == null) {
				return null;
			}
			// Only base types that are not controlled paths become plain property facades.
			if (pd.getType().isBaseType() && !(pd.getType() instanceof ControlledPathTypeDefinition)) {
				PropertyFacade facade = new PropertyFacade(TypeFacade.this);
				facade.pd = pd;
				return facade;
			}
			return null;
		}
	};

	// --- Non TXN handling ---

	public void updateLocation() {
		td.x = loc.x;
		td.y = loc.y;
	}

	public void updateBounds() {
		td.x = loc.x;
		td.y = loc.y;
		td.addWidth = sizeOffset.width;
		td.addHeight = sizeOffset.height;
	}

	public void updateName() {
		td.setName(name);
	}

	public void updateDisplay() {
		td.setStringRep(display);
	}

	public void updateDescription() {
		td.description = description;
	}

	public void updateResponsible() {
		td.responsible = responsible;
	}

	public void updateColor() {
		td.color = getColorString();
	}

	public void updateHistory() {
		td.history = history;
	}

	/**
	 * Creates rgb.
	 * 
	 * @param color The comma separated color string.
	 * @return The rgb color.
	 */
	public RGB getColor(String color) {
		// Expects "r,g,b", for example "130,200,40". Bad numbers or fewer than three parts fall
		// back to red. color must not be null, because split runs outside the try.
		String[] colors = color.split(",");
		try {
			return new RGB(new Integer(colors[0]).intValue(), new Integer(
					colors[1]).intValue(), new Integer(colors[2]).intValue());
		} catch (Exception e) {
			return new RGB(255, 0, 0);
		}
	}

	/**
	 * Gets string representation of color.
	 * 
	 * @return The String representation of color.
	 */
	public String getColorString() {
		// String.valueOf makes the first '+' a string concatenation, so the char ',' is not added
		// numerically. RGB(130,200,40) gives "130,200,40", the format getColor reads.
		return String.valueOf(color.red) + ',' + color.green + ',' + color.blue;
	}

	/**
	 * @return All labels for types.
	 */
	public List<II18nMsg> getTypeLabels() {
		return controller.getTypeLabels();
	}

	public boolean isEditEnabled() {
		return controller.isEditEnabled();
	}

	// --- Commands ---
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		for (PropertyFacade prop : props) {
			prop.hidden = hidden;
		}
		controller.setRelationHidden(this, hidden);
		// Unhiding marks the type as new, so the next setPermanentLocation does not report a move
		// to the controller.
		isNew = !hidden;
	}

	public void delete() {
		controller.deleteType(this);
	}

	public void setPermanentLocation(Point loc) {
		// Changes of 2 or less on both axes are ignored. A difference of (3,0) counts as a move.
		// isNew is cleared in every case.
		if (!this.loc.equals(loc)) {
			Dimension dim = loc.getDifference(this.loc);
			if (Math.abs(dim.width) > 2 || Math.abs(dim.height) > 2) {
				// loc now refers to the caller's Point object itself.
				this.loc = loc;
				if (!isNew) {
					controller.typeMoved(this, dim);
				}
			}
		}
		isNew = false;
	}

	public void moveType(Dimension delta) {
		// Moves loc in place and always reports the move, unlike setPermanentLocation.
		loc.translate(delta);
		controller.typeMoved(this, delta);
	}
	
	/**
	 * Moves this facade back if movement is not allowed.
	 * @param delta The negative delta.
	 */
	public void moveBack(Dimension delta) {
		loc.translate(delta);
		controller.typeMoveBack(this);
	}

	public void resizeType(Rectangle delta) {
		resize(delta);
		controller.typeResized(this, delta);
	}

	public void setTypeName(String newName) {
		controller.setTypeName(this, newName, true);
	}

	public void setDisplayPath(String path) {
		controller.setDisplayPath(this, path);
	}

	public void setHostType(String text) {
		controller.setHostType(this, text);
	}

	public void setPrntChld(int index) {
		controller.setPrntChld(this, index);
	}

	public void setDescription(String text) {
		controller.setDescription(this, text);
	}

	public void setResponsible(String text) {
		controller.setResponsible(this, text);
	}

	public void setColor(RGB color) {
		controller.setColor(this, color);
	}

	public void saveHistory(boolean history) {
		controller.saveHistory(this, history);
	}

	public int reorderType(int targetPos) {
		return controller.reorderType(this, targetPos);
	}

	/**
	 * Only bounds for GUI elements (non-TXN).
	 * 
	 * @param delta
	 */
	public void resize(Rectangle delta) {
		// The location shifts by the delta even when the size is clamped below.
		loc.translate(delta.getLocation());
		sizeOffset.expand(delta.getSize());
		// Offsets never go below 0. Width 10 expanded by -15 ends at 0.
		if (sizeOffset.width < 0) {
			sizeOffset.width = 0;
		}
		if (sizeOffset.height < 0) {
			sizeOffset.height = 0;
		}
	}

	/**
	 * Bound only.
	 * 
	 * @param ref
	 * @param inGraphicMode
	 * @return The new PropertyFacade (bound property).
	 */
	public PropertyFacade createNewProperty(PropertyFacade ref,
			boolean inGraphicMode) {
		PropertyFacade prop = new PropertyFacade(this);
		prop.name = I18NMessages
				.getMessage(I18NKeys.newPropertyName);
		prop.createdInGraphicMode = inGraphicMode;
		// Inserts directly after ref. If ref is not in the list, indexOf gives -1 and the property
		// goes to the front.
		props.add(props.indexOf(ref) + 1, prop);
		controller.propertyCreated(prop);
		return prop;
	}

	/**
	 * Bound only.
	 * 
	 * @param prop
	 * @param ref
	 * @return True if property is moved.
	 */
	public boolean moveProperty(PropertyFacade prop, PropertyFacade ref) {
		if (prop == ref) {
			return false;
		}
		// Already directly after ref, so nothing changes. An unknown ref with prop at index 0 also
		// matches here, because -1 == 0 - 1.
		if (props.indexOf(ref) == props.indexOf(prop) - 1) {
			return false;
		}
		// Removing first makes ref's index correct when prop stood before it. An unknown ref then
		// gives pos -1 and an insert at the front.
		props.remove(prop);
		int pos = props.indexOf(ref);
		props.add(pos + 1, prop);
		return true;
	}

	/**
	 * 
	 * @param type2
	 * @return A new relation if possible (not fired!).
	 */
	public RelationFacade createNewRelation(TypeFacade type2) {
		// No relation to itself, to null, or to a type that is already related.
		if (type2 == null || type2 == this
				|| controller.hasRelation(this, type2)) {
			return null;
		}
		RelationFacade rel = new RelationFacade(controller);
		rel.end1 = this;
		rel.end2 = type2;
		// Each end is named after the opposite type, decapitalized and then adapted by the
		// controller.
		rel.name1 = controller.adaptRelationName(StringUtil
				.decapitalize(rel.end2.name), rel, rel.end1);
		rel.name2 = controller.adaptRelationName(StringUtil
				.decapitalize(rel.end1.name), rel, rel.end2);
		rel.cardinality[1] = RelationFacade.TO_MANY;
		controller.relationCreated(rel);
		return rel;
	}
	
	/**
	 * Creates a new control path from table element and adds into internals.
	 * @param cPath
	 * @param text
	 */
	public void setControlledPathName(CPathFacade cPath, String text) {
		// Blank names are ignored. text must not be null.
		if ("".equals(text.trim())) {
			return;
		}
		// A path named for the first time is registered with the controller and added before its
		// name is set.
		if (!cPaths.contains(cPath)) {
			controller.propertyCreated(cPath);
			cPaths.add(cPath);
		}
		controller.setPropName(cPath, text, true);
	}
	
	/**
	 * Sets ControlledPath manually in property table.
	 * @param cPath
	 * @param old
	 */
	public void setControlledPath(CPathFacade cPath, String old) {
		controller.controlledPathSet(cPath, old);
		cPaths.addIfNew(cPath);
	}

	/**
	 * Fires a modify event for this type.
	 */
	void fireModified() {
		controller.fireModified(this);
	}

	// --- misc ---

	private II18nMsg getMsg() {
		return new I18NMessage(de.evbenia.model.I18NKeys.typeLabel, new Object[] {name});
	}

	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}

}
