package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.facades.ListRefreshHelper;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.core.utils.StringUtil;
import de.evbenia.environment.Environment;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.history.MMHistoryDataRecord;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.constants.Tokens;
import de.evbenia.model.ruleparsing.entities.parser.RulePartition;
import de.evbenia.model.ruleparsing.process.Lexer;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.variables.process.VariablesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Core of the graphical meta model editor.
 */
public class MMEditorController extends UndoManager implements IImageNames {
	
	// modi for editor
	/** Select mode only */
	public static final int SELECT_MODE_ONLY = 0;
	/** Edit and Select */
	public static final int SELECT_MODE = 1;
	/** Edit only */
	public static final int EDIT_MODE = 2;

	/** Marker separating a name from its uniqueness counter */
	public static final String APPENDIX_MARKER = "_#";

	public final EventType MODIFIED = new EventType();
	public final EventType REPOSITION = new EventType();
	
	/**
	 * The monitor of this list guards both types and relations.
	 */
	List<TypeFacade> types = new ArrayList<TypeFacade>();
	private List<RelationFacade> relations = new ArrayList<RelationFacade>();
	List<RGB> colors = new ArrayList<RGB>();
	private int colorPtr = 0;

	public final Environment env;
	MetaModelManager mmm;
	public VariablesManager vmgr;

	/**
	 * The requested mode. Whether editing is actually granted is kept in editMode, which is set by
	 * the background check.
	 */
	public int editRequest = SELECT_MODE_ONLY;
	private boolean editMode;
	private boolean isAdminUser;
	
	public final List<IEditChangedListener> editChangedListeners = new ArrayList<IEditChangedListener>();
	boolean showRelations;

	private Task implementTask;

	private final List<MMHistoryDataRecord> records = new ArrayList<MMHistoryDataRecord>();

	/**
	 * Constructor.
	 * 
	 * @param env environment
	 */
	public MMEditorController(Environment env){
		this.env = env;
		if(env != null){
			mmm = (MetaModelManager) env.getComponent("MetaModelManager");
			vmgr = (VariablesManager) env.getComponent("VariablesManager");
		}
		initColorList();
		hookListeners();
	}

	/**
	 * Refreshes the view (e.g. after revision change).
	 */
	public void refresh(){
		// Types are refreshed before relations because relation building looks up type.td.
		// Protection state and the MODIFIED notification come last.
		if( mmm!=null ){
			typeRefresher.refresh(mmm.getMetaModel().getUserTypes(), types);
		}
		refreshRelations();
		refreshProtectionState();
		fireModified();
	}

	private void refreshProtectionState() {
		synchronized( types ){
			for(TypeFacade type: types) {
				type.refreshProtectionState();
				for(PropertyFacade prop: type.props) {
					prop.refreshProtectionState();
				}
			}
		}
		// Relations are collected outside the lock, and getAllRelations retries on concurrent
		// changes.
		for( RelationFacade rel: getAllRelations() ){
			rel.refreshProtectionState();
		}
	}
	
	private ListRefreshHelper<TypeDefinition, TypeFacade> typeRefresher = new
			ListRefreshHelper<TypeDefinition, TypeFacade>() {

		@Override
		protected TypeFacade createNewFacade(TypeDefinition td) {
			TypeFacade facade = new TypeFacade( MMEditorController.this );
			facade.td = td;
			return facade;
		}
		
		@Override
		protected void notifyRemoved(TypeFacade facade) {
			types.remove( facade );
		}
	};
	
	private void refreshRelations() {
		List<RelationFacade> oldRelations = new ArrayList<RelationFacade>();
		oldRelations.addAll( getAllRelations() );
		synchronized( types ){
			relations.clear();
			for(TypeFacade type: types) {
				if( type.td != null ){
					// A property definition already covered by some facade, at either end, is
					// skipped. This way a bidirectional relation yields only one facade.
					nextPD: for(PropertyDefinition pd:type.td.getRelations()) {
						for(RelationFacade candidate:getAllRelations()) {
							if( candidate.pd1 == pd || candidate.pd2 == pd ){
								continue nextPD;
							}
						}
						// A relation from a type to itself gets no facade. It sets the
						// parent-child mode instead: 2 when a reverse exists with the same to-many
						// setting, otherwise 1.
						if( pd.getOwner() == pd.getType() ){
							PropertyDefinition pd2 = pd.reverse;
							type.prntChld = pd2 != null && pd.isToMany() == pd2.isToMany() ? 2:1;
							continue;
						}
						RelationFacade rel = null;
						// first check for old values
						for( RelationFacade candidate: oldRelations ){
							if( candidate.pd1 == pd || candidate.pd2 == pd ){
								rel = candidate;
								rel.setHidden( false );
								oldRelations.remove( rel );
								break;
							}
						}
						// now seek for companions
						for(RelationFacade candidate:relations) {
							if(
									(candidate.end1.td == pd.getOwner() &&
											candidate.end2.td == pd.getType()) ||
											(candidate.end1.td == pd.getType() &&
											candidate.end2.td == pd.getOwner()) 
									) {
								createCompositeFacade(candidate, pd);
								continue nextPD;
							}						
						}
						if( rel == null ){
							rel = new RelationFacade( this ); 
						}
						relations.add(rel);
						rel.initialize(pd);
					}
				}
			}
		}
	}

	private void createCompositeFacade(RelationFacade other,
			PropertyDefinition pd) {
		RelationFacade rel = new RelationFacade( this );
		rel.initialize(pd);
		// The new member is reversed when needed, so that all members of a composite share the
		// composite's end1 and end2 orientation.
		if( other.end1.td == pd.getType()){
			rel.reverse();
		}
		RelationCompositeFacade wrapper = null;
		if( other instanceof RelationCompositeFacade ){
			wrapper = (RelationCompositeFacade) other;
			wrapper.members.add( rel );
		} else {
			wrapper = new RelationCompositeFacade( this );
			wrapper.end1 = other.end1;
			wrapper.end2 = other.end2;
			wrapper.members.add( other );
			wrapper.members.add( rel );
			relations.remove( other );
			relations.add( wrapper );
		}
	}

	/**
	 * Activates all rules.
	 */
	public void activateAllRules(){
		synchronized( types ){
			for( TypeFacade type: types ){
				for( CPathFacade cPath: type.cPaths.getElementsWithoutNew() ){
					cPath.getControlledPathFacade().getRuleManager().activateRule();
				}
			}
		}
	}
	
	/**
	 * Updates all displayed paths.
	 */
	public void updatePaths(){
		synchronized( types ){
			for( TypeFacade type: types ){
				for( CPathFacade cPath: type.cPaths.getElementsWithoutNew() ){
					if( cPath.getControlledPathFacade().getRuleManager().takeOverActivatedIndentString() ){
						cPath.update();
					}
				}
			}
		}
	}

	/**
	 * Returns the TypeFacade for the given type.
	 * 
	 * @param td type
	 * @return TypeFacade
	 */
	public TypeFacade getTypeFacade( TypeDefinition td ){
		synchronized( types ){
			for( TypeFacade type: types ){
				if( type.td == td ){
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Returns all visible types.
	 * @return list of types
	 */
	public List<TypeFacade> getVisibleTypes() {
		List<TypeFacade> result = new ArrayList<TypeFacade>();
		synchronized( types ){
			for( TypeFacade type: types ){
				if( !type.hidden && !type.dontShow){
					result.add( type );
				}
			}
		}
		return result;
	}

	/**
	 * Checks whether a relation exists between the given types.
	 * 
	 * @param type1 type 1
	 * @param type2 type 2
	 * @return true if relation
	 */
	public boolean hasRelation(TypeFacade type1, TypeFacade type2) {
		synchronized( types ){
			for( RelationFacade rel: relations ){
				if((rel.end1 == type1 && rel.end2 == type2) ||
						(rel.end1 == type2 && rel.end2 == type1)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns all visible relations.
	 * @return list of relations
	 */
	public Set<RelationFacade> getVisibleRelations() {
		Set<RelationFacade> result = new HashSet<RelationFacade>();
		synchronized( types ){
			for( RelationFacade rel: relations ){
				// Hidden and protected relations are left out. Composites are judged as a whole.
				if(
						!rel.isHidden() &&
						!(rel.isProtected())
						){
					result.add( rel );
				}
			}
		}
		return result;
	}
	
	/**
	 * Iterates the relations without holding the lock on types. A ConcurrentModificationException
	 * discards the partial result and restarts, so callers always get a complete flat list with
	 * composite members expanded.
	 */
	List<RelationFacade> getAllRelations(){
		List<RelationFacade> all = new ArrayList<RelationFacade>();
		// retry until the relations could be collected without concurrent modification
		while( true ){
			try {
				for( RelationFacade rel: relations ){
					if( rel instanceof RelationCompositeFacade ){
						for( RelationFacade member: ((RelationCompositeFacade)rel).members.getElementsWithoutNew() ){
							all.add( member );
						}
					} else {
						all.add( rel );
					}
				}
				return all;
			} catch (ConcurrentModificationException e) {
				all.clear();
			}
		}
	}

	/**
	 * Returns a list of type labels (sorted, with empty entry in front).
	 * @return list of II18nMsg
	 */
	public List<II18nMsg> getTypeLabels() {
		List<String> labels = new ArrayList<String>();
		List<II18nMsg> result = new ArrayList<II18nMsg>();
		for( TypeFacade type: getVisibleTypes() ){
			labels.add( type.name );
		}
		Collections.sort( labels );
		// The empty entry goes in at index 0 after sorting, so it always stays first.
		labels.add(0, "");

		for( String txt: labels ){
			result.add( new I18NWrapper( txt ) );
		}
		return result;
	}

	/**
	 * Checks whether editing is enabled.
	 * @return true, if is edit able
	 */
	public boolean isEditAble() {
		// Editable means an admin who did not request select-only mode, and editing still needs
		// isEditEnabled.
		if( isAdminUser && editRequest!=SELECT_MODE_ONLY ){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether editing is enabled.
	 * @return true, if is edit enabled
	 */
	public boolean isEditEnabled() {
		if( isAdminUser && editMode ){
			return true;
		}
		return false;
	}

	/**
	 * Toggles the edit mode.
	 */
	public void switchEditEnabled() {
		int old = editRequest;
		// clean up before leaving the edit mode
		if( editRequest==EDIT_MODE && !cleanup() ){
			return;
		}
		// An admin not already in edit mode moves to EDIT_MODE, and every other case ends in
		// SELECT_MODE. A non-admin therefore never requests edit mode.
		editRequest = (isAdminUser && editRequest != EDIT_MODE) ? EDIT_MODE : SELECT_MODE;		
		checkEditEnabled( false );
		if( old!=editRequest ){
			fireChanged();
		}
	}

	/**
	 * Checks whether the edit mode is allowed.
	 * 
	 * @param opening opening flag
	 */
	public void checkEditEnabled( boolean opening ) {
		// A non-admin outside of opening only refreshes the listeners. Otherwise edit mode is
		// switched off at once and only re-enabled by the background check.
		if( !opening && !isAdminUser ) {
			fireChanged();
		} else {
			setEditEnabled(false);
			ExecutionEngine.execute( new Task(){
				@Override
				public void execute() {
					boolean enabled = false;
					// CHECK_NOT_ADMIN answers with doit true for a non-admin, hence the negation.
					// Edit mode is granted only if the editor is active, the user is an admin,
					// edit mode is requested, no other users are present and ABOUT_TO_EDIT is
					// allowed.
					isAdminUser = !Notifier.notify( IAccessControlEvents.CHECK_NOT_ADMIN ).doit;
					if( isActive && isAdminUser && editRequest ==EDIT_MODE ){
						boolean isMultipleUsers = Notifier.notify( IAccessControlEvents.CHECK_FOR_MULTIPLE_USERS ).doit;
						if( isMultipleUsers ){
							Logger.showMessage( I18NKeys.multiUser );
						} else {
							enabled = Notifier.notify( MetaModelManager.ABOUT_TO_EDIT ).doit;
						}
					}
					setEditEnabled(enabled);
				}
			} );
		}
	}

	private void setEditEnabled(boolean editMode) {
		this.editMode = editMode;
		fireChanged();
	}

	private boolean isActive;

	/**
	 * Enables or disables the model editor. Does NOT change the edit mode itself.
	 * 
	 * @param isActive activation flag
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * Creates a new type.
	 * 
	 * @param loc location
	 * @return new type
	 */
	public TypeFacade createType( Point loc ) {
		TypeFacade type = new TypeFacade( this );
		type.td = new TypeDefinition();
		type.name = I18NMessages.getMessage(I18NKeys.newTypeName);
		type.loc = loc;
		type.isNew = true;
		type.color = nextColor();
		synchronized( types ){
			types.add( type );
		}
		addTransaction( new TypeEvent( type, TypeEventKey.created ) );
		// The initial placement is recorded as a move by loc's coordinates.
		addAndCommitTransaction( new TypeEvent( type, new Dimension(loc.x, loc.y), TypeEventKey.moved ) );
		// The uniqueness pass runs only when the message text differs from its key. Otherwise the
		// new type keeps the text as given.
		if( !type.name.equals( I18NKeys.newTypeName.getKey() ) ){
			setTypeName(type, type.name, false);
		}
		commitTransaction();
		fireModified( type );
		return type;
	}

	/**
	 * Marks the type as deleted.
	 * @param type type to delete
	 */
	public void deleteType( TypeFacade type ){
		addAndCommitTransaction( new TypeEvent( type, TypeEventKey.deleted ) );
		type.setHidden(true);
		fireModified();
	}

	/**
	 * Changes the hiding state for all relations starting from the given type.
	 * @param type type
	 * @param hidden hidden flag
	 */
	public void setRelationHidden( TypeFacade type, boolean hidden ){
		synchronized( types ){
			for( RelationFacade rel: relations ){
				if( rel.end1 == type ){
					rel.setHidden( hidden );
				}
				if( rel.end2 == type ){
					rel.setHidden( hidden );
				}
			}
		}		
	}

	/**
	 * Sets the given type name.
	 * @param type type
	 * @param text text to set
	 * @param notify notification flag
	 */
	public synchronized void setTypeName( TypeFacade type, String text, boolean notify ) {
		// Null or blank names are ignored here, whereas setPropName falls back to the default
		// property name.
		if( text == null || "".equals(text.trim()) ) return;
		String newName = adaptTypeName(text, type);
		if( !newName.equals(type.name) ){
			addAndCommitTransaction( new TypeEvent( type, type.name, TypeEventKey.nameChanged ) );
			type.name = newName;
			if( notify ){
				fireModified();
			}
		}
	}

	/**
	 * Sets the display path of a type.
	 * 
	 * @param type type
	 * @param text display path
	 */
	public synchronized void setDisplayPath( TypeFacade type, String text ) {
		if( text == null ){
			text = "";
		}
		// Null counts as empty. Blank input over an already blank value changes nothing. A stored
		// value is trimmed, and blank is stored as null.
		if( ("".equals(text.trim()) && ( type.display == null || "".equals(type.display.trim()) ) ) ) return;
		if( !text.equals(type.display) ){
			addAndCommitTransaction( new TypeEvent( type, type.display, TypeEventKey.displayChanged ) );
			type.display = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}
	}

	/**
	 * Defines the host type.
	 * 
	 * @param type type
	 * @param text host type
	 */
	public synchronized void setHostType( TypeFacade type, String text ) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( type.hostType == null || "".equals(type.hostType.trim()) ) ) ) return;
		if( !text.equals(type.hostType) ){
			addAndCommitTransaction( new TypeEvent( type, type.hostType, TypeEventKey.hostTypeChanged ) );
			type.hostType = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}

	/**
	 * Sets the parent-child mode of the type.
	 * 
	 * @param type type
	 * @param index index
	 */
	public synchronized void setPrntChld( TypeFacade type, int index ) {
		// Only 0, 1 and 2 are accepted, matching the values refreshRelations assigns.
		if( !( index == 0 || 1 == index || 2 == index ) ) return;
		if( index != type.prntChld ){
			addAndCommitTransaction( new TypeEvent( type, type.prntChld, TypeEventKey.parentChildChanged ) );
			type.prntChld = index;
			if( type.prntChldFacade != null ){
				type.prntChldFacade.initializeNewPrntChld( type );
			}
			fireModified();
		}		
	}

	/**
	 * Sets the documentation for the type.
	 * @param type type
	 * @param text description
	 */
	public synchronized void setDescription(TypeFacade type, String text) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( type.description == null || "".equals(type.description.trim()) ) ) ) return;
		if( !text.equals(type.description) ){
			addAndCommitTransaction( new TypeEvent( type, type.description, TypeEventKey.descriptionChanged ) );
			type.description = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}
	
	/**
	 * Sets the responsible person for the type.
	 * @param type type
	 * @param text responsible person
	 */
	public synchronized void setResponsible(TypeFacade type, String text) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( type.responsible == null || "".equals(type.responsible.trim()) ) ) ) return;
		if( !text.equals(type.responsible) ){
			addAndCommitTransaction( new TypeEvent( type, type.responsible, TypeEventKey.responsibleChanged ) );
			type.responsible = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}

	/**
	 * Sets the type color.
	 * 
	 * @param type type
	 * @param color color
	 */
	public synchronized void setColor( TypeFacade type, RGB color ) {
		if( color == null ) return;
		if( !color.equals(type.color) ){
			addAndCommitTransaction( new TypeEvent(type, type.getColorString(), TypeEventKey.colorChanged ));
			type.color = color;
			fireModified();
		}		
	}

	/**
	 * Defines if the type will be history enabled.
	 * 
	 * @param type type
	 * @param history flag
	 */
	public synchronized void saveHistory(TypeFacade type, boolean history) {
		if( type.history == history ) return;
		addAndCommitTransaction( new TypeEvent( type, type.history, TypeEventKey.historyChanged ) );
		type.history = history;
		fireModified();
	}

	/**
	 * Reorders the types.
	 * 
	 * @param type type that will be moved
	 * @param target type where type will be placed before of
	 * @param oldPos position
	 */
	public synchronized void typesReordered( TypeFacade type, TypeFacade target, int oldPos ) {
		// The old position and the target are kept so the reorder can be undone.
		TypeEvent event = new TypeEvent( type, oldPos, TypeEventKey.reordered );
		event.target = target;
		addAndCommitTransaction( event );
	}

	/**
	 * Event called after creation of a property.
	 * 
	 * @param prop property
	 */
	public void propertyCreated( PropertyFacade prop ) {
		int index = prop.type.props.indexOf( prop );
		addTransaction( new PropertyEvent( prop, PropertyEventKey.created, index > 0 ? prop.type.props.get( index-1 ) : null ) );
		setPropName(prop, prop.name, false);
		commitTransaction();
		fireModified( prop );		
	}

	/**
	 * Deletes a property.
	 * 
	 * @param prop property
	 */
	public void deleteProperty( PropertyFacade prop ) {
		addAndCommitTransaction( new PropertyEvent( prop, PropertyEventKey.deleted ) );
		prop.setHidden(true);
		fireModified();
	}

	/**
	 * Property moved to a different position.
	 * 
	 * @param prop property
	 * @param ref new reference
	 * @return new name
	 */
	public String propertyMoved(PropertyFacade prop, PropertyFacade ref) {
		addAndCommitTransaction( new PropertyEvent( prop, PropertyEventKey.moved, ref ) );
		// The adapted name is returned and not stored on prop.
		String name = adaptPropertyName(prop.name, prop);
		fireModified();
		return name;
	}

	/**
	 * Sets the name of the property.
	 * 
	 * @param prop property
	 * @param text new name
	 * @param notify notification flag
	 */
	public synchronized void setPropName( PropertyFacade prop, String text, boolean notify ) {
		if( text == null || "".equals(text.trim()) ) {
			text = I18NMessages.getMessage(I18NKeys.newPropertyName);
		}
		String newName = adaptPropertyName(text, prop);
		if( !newName.equals(prop.name) ){
			addAndCommitTransaction( new PropertyEvent( prop, prop.name, PropertyEventKey.nameChanged ) );
			prop.name = newName;
			if( notify ){
				fireModified();
			}
		}
	}

	/**
	 * Target type change for property
	 * 
	 * @param prop property
	 * @param oldType old type
	 * @param newType new type
	 */
	public void propTargetTypeSet(PropertyFacade prop, TypeDefinition oldType, TypeDefinition newType) {
		addTransaction( new PropertyEvent( prop, oldType.getName(), PropertyEventKey.typeChanged ) );
		// A date target type clears the fixed values. oldType must not be null.
		if( BaseTypeFactory.getDateType().equals(newType) ){
			setFixedValues(prop, "");
		}
		commitTransaction();
		fireModified();
	}

	/**
	 * Default headline for the property in an object template.
	 * 
	 * @param prop property
	 * @param text default headline
	 */
	public synchronized void setDefltHeadline( PropertyFacade prop, String text ) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( prop.defltHeadline == null || "".equals(prop.defltHeadline.trim()) ) ) ) return;
		if( !text.equals(prop.defltHeadline) ){
			addAndCommitTransaction( new PropertyEvent( prop, prop.defltHeadline, PropertyEventKey.displayChanged ) );
			prop.defltHeadline = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}

	/**
	 * Selection list for user interfaces.
	 * 
	 * @param prop property
	 * @param text text
	 */
	public synchronized void setFixedValues( PropertyFacade prop, String text ) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( prop.fixedValues == null || "".equals(prop.fixedValues.trim()) ) ) ) return;
		if( !text.equals(prop.fixedValues) ){
			addAndCommitTransaction( new PropertyEvent( prop, prop.fixedValues, PropertyEventKey.fixedValuesChanged ) );
			prop.fixedValues = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}

	/**
	 * Default format changed.
	 * 
	 * @param prop property
	 * @param old old format
	 */
	public synchronized void formatChanged( PropertyFacade prop, String old ) {
		addAndCommitTransaction( new PropertyEvent( prop, old, PropertyEventKey.defaultFormatChanged ) );
		fireModified();
	}

	/**
	 * Sets copy mode flag.
	 * 
	 * @param prop property
	 * @param copy flag
	 */
	public synchronized void setCopy( PropertyFacade prop, boolean copy ) {
		if( prop.copy == copy ) return;
		addAndCommitTransaction( new PropertyEvent( prop, prop.copy, PropertyEventKey.copyChanged ) );
		prop.copy = copy;
		fireModified();
	}

	/**
	 * Sets history mode flag.
	 * 
	 * @param prop property
	 * @param history flag
	 */
	public synchronized void setHistory( PropertyFacade prop, int history ) {
		if( prop.history == history ) return;
		addAndCommitTransaction( new PropertyEvent( prop, prop.history, PropertyEventKey.historyChanged ) );
		prop.history = history;
		fireModified();
	}

	/**
	 * Sets the unique governing.
	 * 
	 * @param prop property
	 * @param unique unique
	 */
	public void setUnique( PropertyFacade prop, int unique ) {
		if( prop.unique == unique ) return;
		addTransaction( new PropertyEvent( prop, prop.unique, PropertyEventKey.uniqueChanged ) );
		prop.unique = unique;
		// A nonzero unique mode switches copying off inside the same transaction.
		if( unique != 0 ){
			setCopy(prop, false);
		}
		commitTransaction();
		fireModified();		
	}

	/**
	 * Sets the default value path.
	 * 
	 * @param prop property
	 * @param old value path
	 */
	public void setDefltValuePath(PropertyFacade prop, String old) {
		addAndCommitTransaction( new PropertyEvent( prop, old, PropertyEventKey.defltValueChanged ));
		fireModified();		
	}

	/**
	 * Sets the documentation for the property.
	 * @param prop property
	 * @param text documentation
	 */
	public synchronized void setDescription(PropertyFacade prop, String text) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( prop.description == null || "".equals(prop.description.trim()) ) ) ) return;
		if( !text.equals(prop.description) ){
			addAndCommitTransaction( new PropertyEvent( prop, prop.description, PropertyEventKey.descriptionChanged ) );
			prop.description = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}
	
	/**
	 * Sets the responsible person.
	 * @param prop property
	 * @param text text
	 */
	public synchronized void setResponsible(PropertyFacade prop, String text) {
		if( text == null ){
			text = "";
		}
		if( ("".equals(text.trim()) && ( prop.responsible == null || "".equals(prop.responsible.trim()) ) ) ) return;
		if( !text.equals(prop.responsible) ){
			addAndCommitTransaction( new PropertyEvent( prop, prop.responsible, PropertyEventKey.responsibleChanged ) );
			prop.responsible = !"".equals(text.trim()) ? text.trim() : null;
			fireModified();
		}		
	}

	/**
	 * Sets the rule path.
	 * 
	 * @param cPath rule path
	 * @param old old path
	 */
	public synchronized void controlledPathSet( CPathFacade cPath, String old ) {
		addAndCommitTransaction( new PropertyEvent( cPath, old, PropertyEventKey.controlledPathChanged ));
		fireModified();		
	}

	/**
	 * Event called after creation of a relation.
	 * 
	 * @param rel relation
	 */
	public void relationCreated( RelationFacade rel ) {
		synchronized( types ){
			relations.add( rel );
		}
		addAndCommitTransaction( new RelationEvent( rel, RelationEventKey.created ) );
	}

	/**
	 * Creates a new named facade for a composite.
	 * 
	 * @param facade current composite
	 * @return new named facade
	 */
	public RelationFacade newNamedFacade(RelationCompositeFacade facade) {
		RelationFacade rel = new RelationFacade( this );
		rel.end1 = facade.end1;
		rel.end2 = facade.end2;
		addTransaction( new RelationEvent( rel, RelationEventKey.created ) );
		rel.setName(null, false);
		rel.setName(null, true);
		facade.members.add( rel );
		commitTransaction();
		return rel;
	}

	/**
	 * Wraps a facade into a composite.
	 * 
	 * @param rel tobe wrapped facade
	 * @return composite
	 */
	public RelationCompositeFacade wrapRelation(RelationFacade rel) {
		RelationCompositeFacade wrapper = new RelationCompositeFacade( this );
		wrapper.end1 = rel.end1;
		wrapper.end2 = rel.end2;
		wrapper.members.add( rel );
		synchronized( types ){
			relations.remove( rel );
			relations.add( wrapper );
		}
		fireModified();
		return wrapper;
	}

	/**
	 * Avoids composite relation if possible.
	 * 
	 * @param facade tobe consolidated facade
	 */
	public void consolidate( RelationCompositeFacade facade ){
		synchronized( types ){
			// A single member is unwrapped back into a plain facade. An empty composite is removed
			// without a MODIFIED notification.
			if( facade.members.size() == 1 ){
				relations.remove( facade );
				relations.add( facade.members.getFirstElement() );
				fireModified();
			} else if( facade.members.isEmpty() ){
				relations.remove( facade );
			}		
		}
	}

	/**
	 * Event called after removal of a relation.
	 * 
	 * @param rel relation
	 */
	public void relationDeleted( RelationFacade rel ) {
		addAndCommitTransaction( new RelationEvent( rel, RelationEventKey.deleted ) );
		fireModified();
	}

	/**
	 * Changes the cardinality for an end.
	 * 
	 * @param rel relation
	 * @param index end index
	 * @param cardinality new cardinality
	 */
	public void setCardinality(RelationFacade rel, int index, int cardinality) {
		int old = rel.cardinality[index];
		if( old != cardinality ){
			addTransaction( new RelationEvent( rel, index==0 ? RelationEventKey.cardinalityChanged0 : RelationEventKey.cardinalityChanged1 ) );
			// When the old cardinality at this end was 0, the name of the opposite end is reset to
			// its default. This happens before the new value is stored and inside the same
			// transaction. The index must be 0 or 1.
			if( rel.cardinality[index] == RelationFacade.NONE ){
				int otherIndex = index==0 ? 1:0; 
				setName(rel, otherIndex, null);
			}	
			rel.cardinality[index] = cardinality;
			commitTransaction();
			fireModified();
		}
	}

	/**
	 * Set the relation name.
	 * 
	 * @param rel relation
	 * @param index end index
	 * @param text new name
	 */
	public void setName(RelationFacade rel, int index, String text) {
		if( text == null || "".equals( text.trim() ) ){
			// A blank name falls back to the decapitalized type name of the opposite end, so index
			// 0 with end2 "Order" becomes "order".
			text = StringUtil.decapitalize( index==0 ? rel.end2.name: rel.end1.name );
		}
		String name = adaptRelationName(text, rel, index==0 ? rel.end1 : rel.end2);
		String oldName = index==0 ? rel.name1 : rel.name2;
		if( !name.equals(oldName) ){
			addAndCommitTransaction( new RelationEvent( rel, index==0 ? RelationEventKey.nameChanged0 : RelationEventKey.nameChanged1  ) );
			if( index==0 ){
				rel.name1 = name;
			} else {
				rel.name2 = name;
			}
			fireModified();
		}
	}

	/**
	 * Set copy mode for one end.
	 * 
	 * @param rel relation
	 * @param reverse end
	 * @param copy copy flag
	 */
	public synchronized void setCopy(RelationFacade rel, boolean reverse, boolean copy) {
		if( rel.isCopy( reverse ) == copy ) return;
		addAndCommitTransaction( new RelationEvent( rel, reverse ? RelationEventKey.copyChanged0 : RelationEventKey.copyChanged1  ) );
		// reverse true writes slot 1 and records copyChanged0. reverse false writes slot 0 and
		// records copyChanged1.
		rel.copy[reverse ? 1:0] = copy;
		fireModified();
	}

	/**
	 * Set history mode for one end.
	 * 
	 * @param rel relation
	 * @param reverse end
	 * @param history history flag
	 */
	public synchronized void saveHistory(RelationFacade rel, boolean reverse, int history) {
		if( rel.getHistory( reverse ) == history ) return;
		addAndCommitTransaction( new RelationEvent( rel, reverse ? RelationEventKey.historyChanged0 : RelationEventKey.historyChanged1  ) );
		rel.history[reverse ? 1:0] = history;
		fireModified();
	}

	/**
	 * Sets the documentation for the relation.
	 * @param rel relation
	 * @param text description
	 */
	public synchronized void setDescription(RelationFacade rel, String text) {
		if( text == null ){
			text = "";
		} else {
			// Both sides are compared trimmed. Unlike the type and property setters, a blank value
			// is stored as "" and not as null.
			text = text.trim();
		}
		String old = rel.desc != null ? rel.desc.trim() : "";
		if( !text.equals(old) ){
			addAndCommitTransaction( new RelationEvent( rel, RelationEventKey.descChanged ) );
			rel.desc = text;
			fireModified();
		}		
	}
	
	/**
	 * Sets the responsible person.
	 * @param rel relation
	 * @param text text
	 */
	public synchronized void setResponsible(RelationFacade rel, String text) {
		if( text == null ){
			text = "";
		} else {
			text = text.trim();
		}
		String old = rel.resp != null ? rel.resp.trim() : "";
		if( !text.equals(old) ){
			addAndCommitTransaction( new RelationEvent( rel, RelationEventKey.respChanged ) );
			rel.resp = text;
			fireModified();
		}		
	}

	/**
	 * Removes an obsolete relation facade.
	 * 
	 * @param relation obsolete facade
	 */
	public void deleteObsoleteRelation(Object relation) {
		synchronized( types ){
			relations.remove( relation );
		}
	}
	
	// Rotation management
	
	/**
	 * Called when the diagram has been rotated.
	 * 
	 * @param alpha modifier
	 */
	public void rotated( double alpha ){
	}
	
	/**
	 * Called to normalize the rotation.
	 * 
	 * @param alpha modifier
	 */
	public void rotateBack( double alpha ){
		// REPOSITION listeners receive a Double angle, a RotationEvent or a TypeFacade as data,
		// depending on the caller.
		Notifier.notify( REPOSITION, alpha );
	}
	
	/**
	 * Called when the diagram has been moved.
	 * 
	 * @param loc edge point from which the diagram is moved.
	 */
	public void moved( Point loc ){
	}
	
	/**
	 * Called when the diagram has been zoomed.
	 * 
	 * @param scale absolute scale between 0.0 and 1.0 
	 * @param oldScale previous scale
	 * @param center point from which the diagram is zoomed
	 */
	public void zoomed( double scale, double oldScale, Point center ){
	}

	/**
	 * Forwards the undone rotation event.
	 * 
	 * @param event rotation event.
	 */
	public void unDone(RotationEvent event) {
		Notifier.notify( REPOSITION, event );	
	}
	
	// Type position management 
	
	/**
	 * Adds a movement event.
	 * 
	 * @param type type
	 * @param delta delta movement
	 */
	public void typeMoved( TypeFacade type, Dimension delta ){
		addAndCommitTransaction( new TypeEvent( type, delta, TypeEventKey.moved ) );
		fireModified();
	}
	
	/**
	 * Adds a resizing event.
	 * 
	 * @param type type
	 * @param delta delta size
	 */
	public void typeResized( TypeFacade type, Rectangle delta ){
		addAndCommitTransaction( new TypeEvent( type, delta, TypeEventKey.resized ) );
		fireModified();
	}

	/**
	 * Passes the move back event.
	 * @param type type
	 */
	public void typeMoveBack(TypeFacade type) {
		Notifier.notify( REPOSITION, type );
	}
	
	private void initColorList(){
		colors.add(new RGB(208, 224, 87));	
		colors.add(new RGB(46, 117, 181));	
		colors.add(new RGB(255, 211, 32));	
		colors.add(new RGB(87, 157, 28));	
		colors.add(new RGB(255, 124, 17));	
		colors.add(new RGB(126, 0, 33));	
		colors.add(new RGB(131, 202, 255));	
		colors.add(new RGB(188, 0, 128));	
		colors.add(new RGB(4, 204, 127));	
		colors.add(new RGB(114, 48, 173));	
		colors.add(new RGB(214, 117, 14));	
		colors.add(new RGB(197, 0, 11));	
		colors.add(new RGB(0, 190, 204));	
	}

	/**
	 * Returns the next color in the list. Starts from beginning
	 * if the list end is reached.
	 * @return RGB
	 */
	public RGB nextColor() {
		// The palette cycles: with 13 colors, the 14th new type gets the first color again.
		if( colorPtr >= colors.size() ){
			colorPtr = 0;
		}
		return colors.get( colorPtr++ );
	}

	private String adaptTypeName( String name, TypeFacade target ) {
		name = adaptName( name );
		name = StringUtil.firstUpperCase( name );
		// A trailing marker with a parsable number is split off and any other markers are removed.
		// The first marker is then cut again, so an old counter never survives. The counter is
		// rebuilt below, so "Order_#3" comes back as "Order" if that name is free.
		int pos = name.lastIndexOf( MMEditorController.APPENDIX_MARKER );
		int appendix = -1;
		if( pos >= 0 ){
			try{
				appendix = new Integer( name.substring( pos+MMEditorController.APPENDIX_MARKER.length()));
				name = name.substring(0, pos).trim();
			} catch( NumberFormatException exc ){
				// ignored
			}
		} 
		name = name.replaceAll( MMEditorController.APPENDIX_MARKER, "");
		if( appendix >= 0 ){
			name += MMEditorController.APPENDIX_MARKER+appendix;
		}
		
		pos = name.indexOf( MMEditorController.APPENDIX_MARKER );
		if( pos >= 0 ){
			name = name.substring(0, pos);
		}
		name = name.trim();
		// after removing the appendix increment it if the name is not unique
		int count = 1;
		String sName = name;
		List<String> names = new ArrayList<String>();
		synchronized( types ){
			for( TypeFacade type: types ){
				if( type == target ) continue;
				names.add( type.name );
			}
		}
		// The first try is the bare name, then "_#2", "_#3" and so on until the name differs from
		// every other type name. The target itself is skipped, so renaming a type to its own name
		// keeps it unchanged.
		do {
			name = sName+(count>1 ? MMEditorController.APPENDIX_MARKER+count:"");
			count++;
		} while( names.contains(name) );
		return name;
	}

	/**
	 * Checks the name for illegal characters and adapts the name for uniqueness.
	 * 
	 * @param name old name
	 * @param target property
	 * @return adapted name
	 */
	public String adaptPropertyName( String name, PropertyFacade target ) {
		name = adaptName( name );
		int pos = name.lastIndexOf( MMEditorController.APPENDIX_MARKER );
		int appendix = -1;
		if( pos >= 0 ){
			try{
				appendix = new Integer( name.substring( pos+MMEditorController.APPENDIX_MARKER.length()));
				name = name.substring(0, pos).trim();
			} catch( NumberFormatException exc ){
				// ignored
			}
		} 
		name = name.replaceAll( MMEditorController.APPENDIX_MARKER, "");
		if( appendix >= 0 ){
			name += MMEditorController.APPENDIX_MARKER+appendix;
		}
		
		pos = name.indexOf( MMEditorController.APPENDIX_MARKER );
		if( pos >= 0 ){
			name = name.substring(0, pos);
		}
		name = name.trim();
		// after removing the appendix increment it if the name is not unique
		String sName = name;
		int count = 1;
		List<String> names = new ArrayList<String>();
		synchronized( types ){
			for( TypeFacade type: types ){
				names.add( type.name );
			}
		}
		// A property name must differ from all type names, from the other properties and paths of
		// its own type, and from the relation end names that belong to that type.
		for( PropertyFacade prop: target.type.getPropertiesAndCPaths() ){
			if( prop == target ) continue;
			names.add( prop.name );
		}
		for( RelationFacade rel: getAllRelations() ){
			if( rel.end1 == target.type){
				names.add( rel.name1 );
			}
			if( rel.end2 == target.type ){
				names.add( rel.name2 );
			}
		}
		do {
			name = sName+(count>1 ? MMEditorController.APPENDIX_MARKER+count:"");
			count++;
		} while( names.contains(name) );
		return name;
	}

	/**
	 * Checks the name for illegal characters and adapts the name for uniqueness.
	 * 
	 * @param name old name
	 * @param rel relation
	 * @param type direction end
	 * @return adapted name
	 */
	public String adaptRelationName( String name, RelationFacade rel, TypeFacade type ) {
		name = adaptName( name );
		int pos = name.lastIndexOf( MMEditorController.APPENDIX_MARKER );
		int appendix = -1;
		if( pos >= 0 ){
			try{
				appendix = new Integer( name.substring( pos+MMEditorController.APPENDIX_MARKER.length()));
				name = name.substring(0, pos).trim();
			} catch( NumberFormatException exc ){
				// ignored
			}
		} 
		name = name.replaceAll( MMEditorController.APPENDIX_MARKER, "");
		if( appendix >= 0 ){
			name += MMEditorController.APPENDIX_MARKER+appendix;
		}
		
		pos = name.indexOf( MMEditorController.APPENDIX_MARKER );
		if( pos >= 0 ){
			name = name.substring(0, pos);
		}
		name = name.trim();
		int count = 1;
		String sName = name;
		List<String> names = new ArrayList<String>();
		synchronized( types ){
			for( TypeFacade type2: types ){
				names.add( type2.name );
			}
		}
		// A relation end name must differ from all type names, from all properties and paths of
		// the end type, and from the other relations' names at that same end.
		for( PropertyFacade prop: type.getPropertiesAndCPaths() ){
			names.add( prop.name );
		}
		for( RelationFacade rel2: getAllRelations() ){
			if( rel2 == rel ) continue;
			if( rel2.end1 == type ){
				names.add( rel2.name1 );
			}
			if( rel2.end2 == type ){
				names.add( rel2.name2 );
			}
		}
		do {
			name = sName+(count>1 ? MMEditorController.APPENDIX_MARKER+count:"");
			count++;
		} while( names.contains(name) );
		return name;
	}

	/**
	 * Replaces whitespace in the name by underscores and prefixes
	 * names not starting with a name token with '#'.
	 * 
	 * @param name to be adapted name
	 * @return name without spaces
	 */
	public static String adaptName( String name ) {
		name = Tokens.removeSpecialChars( name );
		Lexer scanner = new Lexer();
		List<RulePartition> list = scanner.scan(name);
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for( RulePartition part: list ){
			// Whitespace tokens become '_'. Leading whitespace does not count as the first token,
			// so the '#' check applies to the first non-whitespace token.
			if( part.token == Tokens.WS ){
				sb.append( '_' );
				continue;
			}
			// A name whose first real token is not a NAME token gets a '#' prefix.
			if( first && part.token != Tokens.NAME ){
				sb.append( '#' );
			}
			sb.append( part.getText() );
			first = false;
		}
		return sb.toString();
	}

	/**
	 * The undo management also contains rotation events. A model is in the undo
	 * state if any non rotation event is in the undo list.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasUndoTransactions() {
		// Rotation events are ignored, so rotating the diagram alone neither triggers the save
		// prompt nor implementChanges.
		for( AbstractTransaction event: undoList ){
			if( !( event instanceof RotationEvent ) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Implements all changes or rolls them back, depending on the user's choice.
	 * 
	 * @return true if closable
	 */
	public boolean cleanup(){
		if( editMode ){
			// A still running implementation is waited for first, so its changes are not prompted
			// for a second time.
			if( implementTask != null ){
				ExecutionEngine.join( implementTask );
			}
			if( hasUndoTransactions() ){
				Message confirm = Message.createConfirmMessage( I18NKeys.confirmMMChanges );
				confirm.noText = I18NKeys.denyMMChanges;
				confirm.canCancel = true;
				boolean shallSave = Logger.logMessage(confirm);
				// Cancel returns false so the caller keeps the current mode. Yes implements in the
				// background and No rolls everything back.
				if( confirm.canceled ){
					return false;
				}
				if( shallSave ){
					implementTask = new Task( I18NKeys.implementChangesTask, true ) {
						@Override
						public void execute() {
							implementChanges( this );
							implementTask = null;
						}
					};
					ExecutionEngine.execute( implementTask );
				} else {
					rollBackAll();					
				}
			} else {
				// With only rotation events pending, they are dropped without asking.
				clearUndoList();
			}
		}
		// This also returns true while the background implementation is still running.
		return true;
	}

	/**
	 * Call on dispose operation.
	 */
	public void dispose() {
		types.clear();
		relations.clear();
		// Removes every listener registered with this controller as owner in hookListeners.
		Notifier.removeListener(this);
		CommandDistributor.removeHandler( this );
	}
	
	private void hookListeners(){
		Notifier.addListener( new Listener( this, IAccessControlEvents.USER_ROLE_CHANGED) {			
			@Override
			public void handleEvent(Notifier.Notification event) {
				// Admin rights follow only from the literal role name "Administrator" in the
				// event's last data.
				isAdminUser = "Administrator".equals( event.getLastData() );
				refreshProtectionState();
				if( isActive ){
					checkEditEnabled( false );
				}
				fireModified();
			}
		});
		Notifier.addListener( new Listener( this, IAccessControlEvents.PROTECTED_RULE_ADDED ) {			
			@Override
			public void handleEvent(Notifier.Notification event) {
				refreshProtectionState();
				fireModified();
			}
		} );
		Notifier.addListener( new Listener( this, MetaModelManager.COMMIT_DIRTY_ELEMENT, 4 ) {
			
			@Override
			public void handleEvent(Notifier.Notification event) {
				// The changes are implemented synchronously before the commit. The collected
				// history records are handed over as event data and cleared, so each record is
				// reported only once, and the data stays untouched when there are none.
				if( implementTask != null ){
					ExecutionEngine.join( implementTask );
				}
				implementChanges( null );
				if( !records.isEmpty() ) {
					List<MMHistoryDataRecord> list = new ArrayList<MMHistoryDataRecord>();
					list.addAll( records );
					records.clear();
					event.data = list;
				}
			}
		} );
	}
	
	/**
	 * Implements all changes in the meta model.
	 * 
	 * @param task background task if started within a task scope
	 */
	public void implementChanges(Task task){
		// Runs only with a meta model manager and real, non-rotation changes. The records gathered
		// here stay until the next COMMIT_DIRTY_ELEMENT collects them.
		if( mmm != null && hasUndoTransactions() ){
			records.addAll( new MetaModelModifier( this ).implementChanges( task ) );
			refresh();
		}
	}

	/**
	 * Notifies dependent components about a change.
	 */
	public void fireModified(){
		Notifier.notify( MODIFIED );
	}
	
	/**
	 * Notifies dependent components about a change.
	 *
	 * @param data the data set by the component
	 */
	public void fireModified( Object data ){
		Notifier.notify( MODIFIED, data );
	}

	private void fireChanged() {
		// A listener must not add or remove listeners from editableChanged on this thread, because
		// the list is being iterated.
		synchronized( editChangedListeners ){
			for( IEditChangedListener listener: editChangedListeners ){
				listener.editableChanged();
			}
		}
	}
	
	/**
	 * Toggles the display of relations.
	 */
	public void switchShowRelations(){
		showRelations = !showRelations;
		fireModified();
	}

	/**
	 * Moves a type in the types list.
	 * 
	 * @param type type to move
	 * @param targetPos index of the type after which the type is placed
	 *   
	 * @return the old position of the reordered type in the types list
	 */
	public int reorderType(TypeFacade type, int targetPos) {
		// Worked example: with [A,B,C,D], moving A with targetPos=2 (after C) gives [B,C,A,D] and
		// returns -1; moving D with targetPos=0 (after A) gives [A,D,B,C] and returns 3. Either
		// returned value, passed back as targetPos for the same type, restores the previous order, and
		// -1 means the front of the list.
		synchronized( types ){
			int oldPos = types.indexOf( type );
			// Moving down means removing the type first shifts the target index left by one.
			// Moving up bumps oldPos so that the returned value points at the old predecessor as
			// it sits in the new list.
			if( oldPos<targetPos ){
				targetPos--;
			} else {
				oldPos++;
			}
			types.remove(type);
			types.add(targetPos+1, type);
			return oldPos-1;
		}
	}
	
	/**
	 * Listener interface to use with <code>editableChanged</code>
	 */
	public interface IEditChangedListener {
		/**
		 * Gets called if the edit state has been changed.
		 */
		public void editableChanged();
	}

}
