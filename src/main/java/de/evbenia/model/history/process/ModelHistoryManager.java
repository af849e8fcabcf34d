package de.evbenia.model.history.process;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.history.entities.events.AbstractHistoryEvent;
import de.evbenia.model.history.entities.events.ValueSetEvent;
import de.evbenia.model.history.persistence.DataHistoryPersistor;
import de.evbenia.model.history.persistence.HistoryLogLoader;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.persistence.changeRecords.ChangeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the changes of the elements (component "HistoryManager"): values of properties with
 * history get a {@link HistoryEntry} with their changes, and all changes are collected for the
 * data history ({@link DataHistoryPersistor}).
 */
public class ModelHistoryManager implements IApplicationComponent {

	/** whether new types and properties keep a history by default */
	public static boolean captureHistory = true;

	private MetaModelManager mmm;
	private ModelKernelManager kmgr;
	private DataHistoryPersistor dPers;

	/** owner of the listener to element changes */
	private final Object updateOwner = new Object();
	private boolean hooked, rehook;

	/** user and time of the open transaction of property sets, or null */
	private String txUser;
	private Long txTime;

	/** the changes collected since they were last taken */
	private final List<ModelChangeItem> changes = new ArrayList<ModelChangeItem>();

	@Override
	public String getId() {
		return "HistoryManager";
	}

	@Override
	public double getPriorityLevel() {
		return 3.0;
	}

	@Override
	public void initialize(Environment env) {
		mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		kmgr = (ModelKernelManager) env.getComponent("KernelManager");
		dPers = new DataHistoryPersistor(mmm);
	}

	/**
	 * Reads the stored history and starts to follow the element changes; stores the history again
	 * after a change of the meta model.
	 */
	@Override
	public void start() {
		dPers.takeStoredNames();
		HistoryLogLoader.load(dPers);
		hookEventUpdateListeners();
		Notifier.addListener(new Listener(this, MetaModelManager.MM_CHANGED) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				dPers.storeRenamed();
			}
		});
	}

	@Override
	public void dispose() {
		unhookEventUpdateListeners();
	}

	public DataHistoryPersistor getDataHistoryPersistor() {
		return dPers;
	}

	/** Starts to follow the element changes. */
	public synchronized void hookEventUpdateListeners() {
		if (hooked)
			return;
		hooked = true;
		Notifier.addListener(new Listener(updateOwner, ModelKernelManager.ELEMENT_CHANGED, 2) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				record((ModelChangeItem) event.data);
			}
		});
	}

	/** Stops following the element changes until {@link #rehookEventUpdateListeners()}. */
	public synchronized void unhookEventUpdateListeners() {
		rehook = hooked;
		hooked = false;
		Notifier.removeListener(updateOwner);
	}

	/** Follows the element changes again if it did before the last unhook. */
	public synchronized void rehookEventUpdateListeners() {
		if (rehook)
			hookEventUpdateListeners();
	}

	/**
	 * Opens a transaction: the property sets until {@link #commitTransaction()} are one change
	 * of the user at one time.
	 * 
	 * @param userId the user, or null
	 * @param time   the time, or null for the time of each change
	 */
	public synchronized void startPropSetTransaction(String userId, Long time) {
		txUser = userId;
		txTime = time != null ? time : System.currentTimeMillis();
	}

	/** Closes the transaction of property sets. */
	public synchronized void commitTransaction() {
		txUser = null;
		txTime = null;
	}

	private synchronized void record(ModelChangeItem item) {
		PropertyDefinition pd = item.pd;
		if (pd == null || pd.history == 0 || !item.te.td.history)
			return;
		changes.add(item);
		if (item.changeType != I18NKeys.chTypeSet)
			return;
		IFieldEntry current = item.te.getValueIfExist(pd);
		HistoryEntry he;
		if (current instanceof HistoryEntry)
			he = (HistoryEntry) current;
		else
			item.te.setPropertyInternal(pd, he = new HistoryEntry(pd, current));
		if (pd.history == 2)
			he.events.clear();
		he.events.add(new ValueSetEvent(he, item.oldEntry, item.newEntry,
				txTime != null ? txTime : item.time, txUser));
	}

	/**
	 * @return the changes collected since the last call (or the start)
	 */
	public synchronized List<ModelChangeItem> collectOverallChanges() {
		List<ModelChangeItem> result = new ArrayList<ModelChangeItem>(changes);
		changes.clear();
		return result;
	}

	/**
	 * Adds the collected changes as one change record of the user to the data history.
	 */
	public void commitChanges(String userId) {
		ChangeRecord record = new ChangeRecord();
		record.userId = userId;
		for (ModelChangeItem item : collectOverallChanges())
			record.add(item);
		dPers.addChanges(record);
	}

	/**
	 * Sets the converted value of a history entry after a type change of its property, and
	 * converts the values kept in its events.
	 */
	public void adaptEntry(HistoryEntry entry, IFieldEntry value, TypeDefinition oldType) {
		entry.setEntry(value);
		for (AbstractHistoryEvent event : entry.events)
			event.adaptValues(oldType);
	}

	/**
	 * Collects the values converted by a type change of the property as changes.
	 */
	public synchronized void propTypeChanged(PropertyDefinition pd, TypeDefinition oldType) {
		if (kmgr == null || pd.history == 0)
			return;
		for (TypedElement te : kmgr.getTypeManager(pd.getOwner()).getElements()) {
			IFieldEntry entry = te.getValueIfExist(pd);
			if (entry != null)
				changes.add(new ModelChangeItem(te, pd, I18NKeys.chTypeSet, null, entry));
		}
	}

	/** Drops the collected changes of the deleted property. */
	public synchronized void propertyDeleted(PropertyDefinition pd) {
		changes.removeIf(item -> item.pd == pd);
	}

	/** Drops the collected changes of the elements of the deleted type. */
	public synchronized void typeDeleted(TypeDefinition td) {
		changes.removeIf(item -> item.te.td == td);
	}
}
