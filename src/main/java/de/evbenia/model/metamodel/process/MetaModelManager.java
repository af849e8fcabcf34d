package de.evbenia.model.metamodel.process;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.history.MMHistoryDataRecord;
import de.evbenia.model.metamodel.persistence.DataFiles;
import de.evbenia.model.metamodel.persistence.MetaModelLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the meta model, announces its changes and stores it (component "MetaModelManager").
 */
public class MetaModelManager implements IApplicationComponent {

	/** asked before the meta model is edited; a listener refuses by clearing doit */
	public static final EventType ABOUT_TO_EDIT = new EventType();

	/**
	 * sent before the meta model is stored; listeners apply their pending changes and hand back
	 * the history records of them (a List of {@link MMHistoryDataRecord}) as data
	 */
	public static final EventType COMMIT_DIRTY_ELEMENT = new EventType();

	/** sent after changes of the meta model were applied */
	public static final EventType MM_CHANGED = new EventType();

	/** sent when a property definition is removed; the data is the property definition */
	public static final EventType PROPERTY_DELETED = new EventType();

	/** sent when user types were added or removed */
	public static final EventType TYPELIST_CHANGED = new EventType();

	/** sent when a user type is removed; the data is the type definition */
	public static final EventType TYPE_DELETED = new EventType();

	/** whether the meta model changed since it was last stored */
	public boolean dirty;

	/** the folder the meta model is stored in, or null to keep it in memory only */
	public File dataDir = DataFiles.folder();

	private final MetaModel mm = new MetaModel();

	@Override
	public String getId() {
		return "MetaModelManager";
	}

	@Override
	public double getPriorityLevel() {
		return 1.0;
	}

	@Override
	public void initialize(Environment env) {
	}

	/** Reads the stored meta model. */
	@Override
	public void start() {
		MetaModelLoader.load(this);
	}

	@Override
	public void dispose() {
		Notifier.removeListener(this);
	}

	public MetaModel getMetaModel() {
		return mm;
	}

	/**
	 * @return the base types: string, integer, decimal, boolean, date
	 */
	public TypeDefinition[] getBaseTypes() {
		List<TypeDefinition> list = BaseTypeFactory.getBaseTypes();
		return list.toArray(new TypeDefinition[list.size()]);
	}

	/**
	 * @return a copy of the user types in their order
	 */
	public List<TypeDefinition> getUserTypes() {
		return new ArrayList<TypeDefinition>(Arrays.asList(mm.getUserTypes()));
	}

	/**
	 * @return the user type of the name, or null
	 */
	public TypeDefinition getUserType(String name) {
		return mm.getUserType(name);
	}

	/**
	 * Moves the type before the target type (to the end if the target is null).
	 */
	public void moveType(TypeDefinition td, TypeDefinition target) {
		mm.moveType(td, target);
		dirty = true;
		Notifier.notify(TYPELIST_CHANGED);
	}

	/**
	 * Lets the editors apply their pending changes ({@link #COMMIT_DIRTY_ELEMENT}) and stores
	 * the meta model with the history records handed back, if anything changed.
	 * 
	 * @return the history records of the committed changes
	 */
	@SuppressWarnings("unchecked")
	public List<MMHistoryDataRecord> commitChanges() {
		Object data = Notifier.notify(COMMIT_DIRTY_ELEMENT).data;
		List<MMHistoryDataRecord> records = data instanceof List
				? (List<MMHistoryDataRecord>) data : new ArrayList<MMHistoryDataRecord>();
		if (dirty || !records.isEmpty()) {
			MetaModelLoader.store(this, records);
			dirty = false;
		}
		return records;
	}
}
