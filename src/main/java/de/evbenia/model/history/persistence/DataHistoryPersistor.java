package de.evbenia.model.history.persistence;

import static de.evbenia.model.metamodel.persistence.DataFiles.readString;
import static de.evbenia.model.metamodel.persistence.DataFiles.writeString;

import de.evbenia.core.accessControl.ModifierRecord;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.utils.SortedMapOfLists;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.history.entities.DataRecord;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.persistence.DataFiles;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.persistence.changeRecords.ChangeRecord;
import de.evbenia.persistence.changeRecords.IChangeItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the data history: the records of the element changes, by the modification (user and
 * time) that made them. It is stored in the file "history.dat" of the data folder, one block per
 * modification; archived modifications are moved to the file "archive.dat".
 */
public class DataHistoryPersistor {

	/** sent when records were added to or removed from the history */
	public static final EventType DATA_HISTORY_CHANGED = new EventType();

	static final String FILE = "history.dat";
	private static final String ARCHIVE = "archive.dat";

	/** the meta model manager, whose types the records refer to */
	public final MetaModelManager mmm;

	/** the records by their modification, in the order of time */
	public final SortedMapOfLists<ModifierRecord, DataRecord> timeSorted = new SortedMapOfLists<ModifierRecord, DataRecord>();

	/** the properties by the names the files hold them under ("type id.name"), see {@link #takeStoredNames()} */
	private final Map<String, PropertyDefinition> storedNames = new HashMap<String, PropertyDefinition>();

	public DataHistoryPersistor(MetaModelManager mmm) {
		this.mmm = mmm;
	}

	/**
	 * Adds the element changes of the change record to the history and stores them.
	 */
	public void addChanges(ChangeRecord record) {
		ModifierRecord mod = new ModifierRecord(record.userId, record.time);
		List<DataRecord> records = new ArrayList<DataRecord>();
		for (IChangeItem item : record.items)
			if (item instanceof ModelChangeItem) {
				ModelChangeItem m = (ModelChangeItem) item;
				records.add(new DataRecord(m.te.td, m.te.pk, m.pd, m.changeType, m.getValueText()));
			}
		if (records.isEmpty())
			return;
		synchronized (this) {
			timeSorted.getList(mod).addAll(records);
			for (DataRecord r : records)
				if (r.pd != null)
					storedNames.put(storedName(r.td, r.pd.getName()), r.pd);
		}
		DataFiles.write(mmm.dataDir, FILE, true, out -> writeBlock(out, mod, records));
		Notifier.notify(DATA_HISTORY_CHANGED);
	}

	/**
	 * @return the time of the oldest modification, or 0 if there is none
	 */
	public synchronized long getOldestModifierTime() {
		Object[] keys = timeSorted.keyList();
		return keys.length > 0 ? ((ModifierRecord) keys[0]).time : 0;
	}

	/**
	 * Moves the stored modifications of the time range from the history to the archive.
	 * 
	 * @param start the start of the range, or null
	 * @param end   the end of the range, or null
	 */
	public synchronized void archive(Long start, Long end) {
		List<Object[]> kept = new ArrayList<Object[]>(), archived = new ArrayList<Object[]>();
		DataFiles.read(mmm.dataDir, FILE, in -> readBlocks(in, (mod, records) ->
				(inRange(mod, start, end) ? archived : kept).add(new Object[] { mod, records })));
		if (archived.isEmpty())
			return;
		DataFiles.write(mmm.dataDir, ARCHIVE, true, out -> writeBlocks(out, archived));
		DataFiles.write(mmm.dataDir, FILE, false, out -> writeBlocks(out, kept));
		List<Object[]> all = new ArrayList<Object[]>();
		for (Object key : timeSorted.keyList())
			if (!inRange((ModifierRecord) key, start, end))
				all.add(new Object[] { key, new ArrayList<DataRecord>(timeSorted.getElements(key)) });
		timeSorted.clear();
		for (Object[] block : all)
			addLoaded(block);
		Notifier.notify(DATA_HISTORY_CHANGED);
	}

	/**
	 * @return whether modifications were archived
	 */
	public boolean hasArchives() {
		return mmm.dataDir != null && new File(mmm.dataDir, ARCHIVE).isFile();
	}

	/**
	 * Adds the archived modifications of the time range to the history shown (they stay in the
	 * archive).
	 * 
	 * @param start the start of the range, or a value &lt;= 0 for none
	 * @param end   the end of the range, or a value &lt;= 0 for none
	 */
	public void loadArchive(long start, long end) {
		Long s = start > 0 ? start : null, e = end > 0 ? end : null;
		DataFiles.read(mmm.dataDir, ARCHIVE, in -> readBlocks(in, (mod, records) -> {
			if (inRange(mod, s, e))
				addLoaded(mod, records);
		}));
		Notifier.notify(DATA_HISTORY_CHANGED);
	}

	private static boolean inRange(ModifierRecord mod, Long start, Long end) {
		return (start == null || mod.time >= start) && (end == null || mod.time <= end);
	}

	@SuppressWarnings("unchecked")
	private static void writeBlocks(DataOutputStream out, List<Object[]> blocks) throws IOException {
		for (Object[] block : blocks)
			writeBlock(out, (ModifierRecord) block[0], (List<DataRecord>) block[1]);
	}

	@SuppressWarnings("unchecked")
	private void addLoaded(Object[] block) {
		addLoaded((ModifierRecord) block[0], (List<DataRecord>) block[1]);
	}

	/**
	 * Adds the records of a modification read from a file (unless it is known already).
	 */
	synchronized void addLoaded(ModifierRecord mod, List<DataRecord> records) {
		if (timeSorted.getElements(mod).isEmpty())
			timeSorted.getList(mod).addAll(records);
	}

	/** Writes one modification with its records. */
	static void writeBlock(DataOutputStream out, ModifierRecord mod, List<DataRecord> records) throws IOException {
		writeString(out, mod.userId);
		out.writeLong(mod.time);
		out.writeInt(records.size());
		for (DataRecord r : records) {
			out.writeInt(r.td.id);
			out.writeInt(r.pk);
			writeString(out, r.pd != null ? r.pd.getName() : null);
			out.writeUTF(r.changeType.name());
			writeString(out, r.value);
		}
	}

	/** @return the user type of the id (types are stored by id, which stays when they are renamed), or null */
	private TypeDefinition typeOfId(int id) {
		for (TypeDefinition td : mmm.getMetaModel().getUserTypes())
			if (td.id == id)
				return td;
		return null;
	}

	/** Takes the names of the properties as the ones the files hold them under (records written later add theirs). */
	public synchronized void takeStoredNames() {
		storedNames.clear();
		for (TypeDefinition td : mmm.getMetaModel().getUserTypes())
			for (PropertyDefinition pd : td.getPropDefs())
				storedNames.put(storedName(td, pd.getName()), pd);
	}

	private static String storedName(TypeDefinition td, String property) {
		return td.id + "." + property;
	}

	/**
	 * Stores the history and the archive again, under the names of the properties after a change
	 * of the meta model (as the elements are), so that a renamed property keeps its records.
	 */
	public synchronized void storeRenamed() {
		for (String file : new String[] { FILE, ARCHIVE }) {
			List<Object[]> blocks = new ArrayList<Object[]>();
			if (DataFiles.read(mmm.dataDir, file, in -> readBlocks(in, (mod, records) -> blocks.add(new Object[] { mod, records }))))
				DataFiles.write(mmm.dataDir, file, false, out -> writeBlocks(out, blocks));
		}
		takeStoredNames();
	}

	/** Receives the blocks read from a file. */
	interface BlockReader {
		void block(ModifierRecord mod, List<DataRecord> records);
	}

	/**
	 * Reads all blocks of a file; records of types no longer known are left out.
	 */
	void readBlocks(DataInputStream in, BlockReader reader) throws IOException {
		while (in.available() > 0) {
			ModifierRecord mod = new ModifierRecord(readString(in), in.readLong());
			List<DataRecord> records = new ArrayList<DataRecord>();
			for (int i = in.readInt(); i > 0; i--) {
				TypeDefinition td = typeOfId(in.readInt());
				int pk = in.readInt();
				String pd = readString(in);
				I18NKeys changeType = I18NKeys.valueOf(in.readUTF());
				String value = readString(in);
				if (td != null)
					records.add(new DataRecord(td, pk, pd != null ? storedNames.getOrDefault(storedName(td, pd), td.getPropDef(pd)) : null, changeType, value));
			}
			reader.block(mod, records);
		}
	}
}
