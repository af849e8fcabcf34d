/*
 * Feeds a flat tree table with the data history. Its top-level rows are the ModifierRecord keys of
 * the persistor's time-sorted map, newest first, and their children are that change's DataRecords
 * wrapped as tree elements. While no filter criterion or date bound is active, rows come straight
 * from the persistor. Otherwise they come from a cache that updateCache rebuilds, keeping only
 * records inside the start/end window that pass at least one HistoryFilter. Changing a date or
 * removing a filter notifies listeners and rebuilds the cache. getChildren reads the isFiltered
 * flag that getElements sets, so getElements must run first.
 */
package de.evbenia.model.ui.history.control;

import de.evbenia.core.accessControl.ModifierRecord;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.treetable.control.FlatDataConnector;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.utils.SortedMapOfLists;
import de.evbenia.environment.Environment;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.history.entities.DataRecord;
import de.evbenia.model.history.persistence.DataHistoryPersistor;
import de.evbenia.model.history.process.ArchiveHistoryHandler;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.IImageNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ModelHistoryConnector extends FlatDataConnector<Object>implements
		IImageNames {

	public interface UpdateListener {
		public void filterUpdated();
		public void applyFilter();
	}

	private List<UpdateListener> listeners;

	private final DataHistoryPersistor dPers;

	private final ArchiveHistoryHandler arch;

	private final List<HistoryFilter> filters = new ArrayList<HistoryFilter>();
	/**
	 * Epoch milliseconds. -1 means unbounded, which the getters report as null.
	 */
	private long start = -1;
	private long end = -1;

	/**
	 * Snapshot taken by getElements and read by getChildren and loadArchivedHistory. It can lag
	 * behind a filter change until getElements runs again.
	 */
	private boolean isFiltered;

	@SuppressWarnings("rawtypes")
	private SortedMapOfLists cache;

	public ModelHistoryConnector(Environment env) {
		super();
		listeners = new ArrayList<UpdateListener>();
		dPers = ((ModelHistoryManager) env.getComponent("HistoryManager"))
				.getDataHistoryPersistor();
		arch = new ArchiveHistoryHandler(env);
		getColumn().showExpandState = true;
	}

	@Override
	public synchronized Object[] getElements() {
		isFiltered = isFiltered();
		@SuppressWarnings("unchecked")
		List<Object> records = Arrays.asList((isFiltered ? cache.keyList()
				: dPers.timeSorted.keyList()));
		Collections.reverse(records);
		return records.toArray();
	}

	@SuppressWarnings("unchecked")
	public synchronized void updateCache() {
		// A fresh map on every rebuild, so matches from earlier filter settings never survive.
		cache = new SortedMapOfLists<ModifierRecord, ITreeTableElement>();
		for (Object o : dPers.timeSorted.keyList()) {
			if (o == null)
				continue;
			// A start of 0 or less means there is no lower bound.
			if (start > 0 && ((ModifierRecord) o).time < start)
				continue;
			if (end > 0 && end < ((ModifierRecord) o).time) {
				// dPers.timeSorted is sorted by time! elements after end can
				// not match filter settings
				break;
			}
			// The list is fetched lazily, so a modifier with no matching record gets no cache
			// entry and therefore no row.
			List<ITreeTableElement> list = null;
			for (DataRecord d : (List<DataRecord>) dPers.timeSorted
					.getElements(o)) {
				if (evaluateOR(d)) {
					if (list == null) {
						list = cache.getList((ModifierRecord) o);
					}
					list.add(new TreeTableElement(this, d));
				}
			}
		}
	}

	@Override
	public List<ITreeTableElement> getChildren(ITreeTableElement element) {
		if (!(element.getData() instanceof ModifierRecord)) {
			// Data records are leaves.
			return null;
		} else {
			// Unfiltered children are built anew from the persistor on each call. Filtered
			// children are the elements already cached.
			if (!isFiltered) {
				ModifierRecord modifier = (ModifierRecord) element.getData();
				List<DataRecord> list = new ArrayList<DataRecord>();
				list.addAll(dPers.timeSorted.getElements(modifier));

				List<ITreeTableElement> tElements = new ArrayList<ITreeTableElement>();
				for (DataRecord record : list) {
					tElements.add(new TreeTableElement(this, record));
				}

				return tElements;
			} else {
				return cache.getElements(element.getData());
			}
		}
	}

	@Override
	public void updateCellContent(ITreeTableElement element, TreeCell cell,
			TreeColumn column) {
		if (column == null)
			return;
		if (element.getData() instanceof ModifierRecord) {
			cell.setText(element.getData().toString());
		} else if (element.getData() instanceof DataRecord) {
			cell.setText(element.getData().toString());
		}
	}

	/**
	 * True when any filter row has a criterion, when start is later than the oldest recorded
	 * modification, or when end lies before this moment one day ago. For example, an end of last
	 * week counts as filtered, but an end two hours ago does not.
	 */
	private boolean isFiltered() {
		boolean isFiltered = false;
		for (HistoryFilter filter : filters) {
			isFiltered |= !filter.isEmpty();
		}
		if (isFiltered
				|| (start > dPers.getOldestModifierTime())
				|| (end > 0 && end < yesterday())) {
			return true;
		}
		return false;
	}

	public Long getStartDate() {
		return start >= 0 ? start : null;
	}

	/**
	 * A start before the oldest modification is raised to it. Listeners fire only on a real
	 * change, so re-entering the same date does not rebuild the cache.
	 */
	public void setStartDate(Long time) {
		boolean changed = false;
		if (time == null) {
			changed = start != -1;
			start = -1;
		} else {
			long oldest = dPers.getOldestModifierTime();
			if (time < oldest)
				time = oldest;
			changed = start != time;
			start = time;
		}
		if (changed)
			fireFilterChanged();
	}

	public Long getEndDate() {
		return end >= 0 ? end : null;
	}

	public void setEndDate(Long time) {
		boolean changed = false;
		if (time == null) {
			changed = end != -1;
			end = -1;
		} else {
			long oldest = dPers.getOldestModifierTime();
			if (time < oldest)
				time = oldest;
			// An end before start is moved to start plus one day, 24·60·60·1000 = 86,400,000 ms.
			if (time < start)
				time = start + 24 * 60 * 60 * 1000;
			changed = end != time;
			end = time;
		}
		if (changed)
			fireFilterChanged();
	}

	/**
	 * Current time one day back.
	 */
	private long yesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTimeInMillis();
	}

	/**
	 * Adding fires nothing, so the new filter only takes effect at the next cache rebuild.
	 */
	public void addFilter(HistoryFilter filter) {
		filters.add(filter);
	}

	public void removeFilter(HistoryFilter filter) {
		filters.remove(filter);
		fireFilterChanged();
	}

	/**
	 * Listeners are told first, then the cache is rebuilt.
	 */
	private void fireFilterChanged() {
		for (UpdateListener listener : listeners)
			listener.filterUpdated();
		updateCache();
	}

	/**
	 * Only forwards to listeners; the cache is not rebuilt here.
	 */
	public void applyFilter() {
		for (UpdateListener listener : listeners)
			listener.applyFilter();
	}

	public List<I18NWrapper> getTypeProposals() {
		List<I18NWrapper> names = new ArrayList<I18NWrapper>();
		// The leading blank entry lets the user pick no type, which HistoryFilter treats as a
		// wildcard.
		names.add(new I18NWrapper(""));
		for (TypeDefinition cand : dPers.mmm.getUserTypes()) {
			names.add(new I18NWrapper(cand.getName()));
		}
		Collections.sort(names);
		return names;
	}

	public List<I18NWrapper> getPropertyProposals(String type) {
		List<I18NWrapper> names = new ArrayList<I18NWrapper>();
		names.add(new I18NWrapper(""));
		TypeDefinition td = dPers.mmm.getUserType(type);
		if (td == null) {
			return names;
		} else {
			for (PropertyDefinition pd : td.getPropDefs()) {
				names.add(new I18NWrapper(pd.getName()));
			}
			Collections.sort(names);
			return names;
		}
	}

	public List<II18nMsg> getChangeTypeProposals(String type, String prop) {
		List<II18nMsg> changeTypes = new ArrayList<II18nMsg>();
		// The leading null stands for any change type. With no resolvable property, all five
		// change types are offered. A base-type property gets only chTypeSet, and a reference
		// property gets only linked and cut.
		changeTypes.add(null);
		TypeDefinition td = dPers.mmm.getUserType(type);
		PropertyDefinition pd = td != null ? td.getPropDef(prop) : null;
		if (pd == null) {
			changeTypes.add(I18NKeys.chTypeCreated);
			changeTypes.add(I18NKeys.chTypeDeleted);
		}
		if (pd == null || pd.getType().isBaseType()) {
			changeTypes.add(I18NKeys.chTypeSet);
		}
		if (pd == null || !pd.getType().isBaseType()) {
			changeTypes.add(I18NKeys.chTypeLinked);
			changeTypes.add(I18NKeys.chTypeCut);
		}
		return changeTypes;
	}

	public boolean hasArchives() {
		return arch.hasArchives();
	}

	public void loadArchivedHistory() {
		// Loads archived records for the current window. The cache is rebuilt only if the last
		// getElements saw a filter, since the unfiltered view reads the persistor directly.
		arch.loadArchivedHistory(start, end);
		if (isFiltered)
			updateCache();
	}

	/**
	 * Filters are ORed, so one empty filter lets every record through, and so does no filter.
	 */
	private boolean evaluateOR(DataRecord d) {
		for (HistoryFilter f : filters) {
			if (f.checkDataRecord(d))
				return true;
		}
		return filters.isEmpty();
	}

	@SuppressWarnings("unused")
	private boolean evaluateAND(DataRecord d) {
		for (HistoryFilter f : filters) {
			if (!f.checkDataRecord(d))
				return false;
		}
		return true;
	}

	public void addListener(UpdateListener listener) {
		listeners.add(listener);
	}
	
}
