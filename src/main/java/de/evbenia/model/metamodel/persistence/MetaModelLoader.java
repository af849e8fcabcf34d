/*
 * Saves the user types of the meta model as one binary record per type, each followed by its
 * property records, and reads them back in the same field order. Links between definitions are
 * saved as names: a type's host type, a property's type and its reverse property. Loading first
 * reads and adds every type, collecting these names, and resolves them only afterwards, because a
 * name may refer to a type that comes later in the file. Storing also adds the pending history
 * records to a separate file, as one block stamped with the current time.
 */
package de.evbenia.model.metamodel.persistence;

import static de.evbenia.model.metamodel.persistence.DataFiles.readString;
import static de.evbenia.model.metamodel.persistence.DataFiles.writeString;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.model.metamodel.entities.ControlledPathTypeDefinition;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.history.MMHistoryDataRecord;
import de.evbenia.model.metamodel.process.MetaModelManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the meta model in the file "metamodel.dat" of the data folder, appends the meta model
 * history to "mmhistory.dat", and reads the meta model back at start.
 */
public class MetaModelLoader {

	/** sent when the stored meta model has been read; the data is the meta model manager */
	public static final EventType MM_DATA_LOADED = new EventType();

	private static final String MM_FILE = "metamodel.dat";
	private static final String HISTORY_FILE = "mmhistory.dat";

	/** marks a controlled path property in place of its type name */
	private static final String CPATH = "#cpath";

	/**
	 * Reads the stored meta model into the (empty) meta model of the manager and sends
	 * {@link #MM_DATA_LOADED}.
	 */
	public static void load(MetaModelManager mmm) {
		MetaModel mm = mmm.getMetaModel();
		DataFiles.read(mmm.dataDir, MM_FILE, in -> {
			// For each property, holds the type name or CPATH, then the owner name and the
			// property name of its reverse property. Either of the last two may be null.
			Map<PropertyDefinition, String[]> refs = new HashMap<PropertyDefinition, String[]>();
			Map<TypeDefinition, String> hosts = new HashMap<TypeDefinition, String>();
			// The file starts with the number of types. A count of zero or less reads no types.
			for (int i = in.readInt(); i > 0; i--)
				readType(in, mm, refs, hosts);
			for (Map.Entry<TypeDefinition, String> e : hosts.entrySet())
				e.getKey().hostType = mm.getUserType(e.getValue());
			for (Map.Entry<PropertyDefinition, String[]> e : refs.entrySet()) {
				PropertyDefinition pd = e.getKey();
				String[] ref = e.getValue();
				// CPATH gives each property its own new controlled path type. Any other name is
				// looked up among the types that are now loaded.
				pd.setType(CPATH.equals(ref[0]) ? new ControlledPathTypeDefinition(pd) : mm.getType(ref[0]));
				TypeDefinition other = ref[1] != null ? mm.getUserType(ref[1]) : null;
				// A reverse property is set only if its owner name was saved and that type is
				// found. Otherwise it stays null.
				pd.reverse = other != null ? other.getPropDef(ref[2]) : null;
			}
		});
		Notifier.notify(MM_DATA_LOADED, mmm);
	}

	/**
	 * Reads the fields in exactly the order writeType writes them, so any change must be made to
	 * both methods together.
	 */
	private static void readType(DataInputStream in, MetaModel mm, Map<PropertyDefinition, String[]> refs,
			Map<TypeDefinition, String> hosts) throws IOException {
		TypeDefinition td = new TypeDefinition();
		td.id = in.readInt();
		td.setName(in.readUTF());
		td.setStringRep(readString(in));
		td.x = in.readInt();
		td.y = in.readInt();
		td.addWidth = in.readInt();
		td.addHeight = in.readInt();
		td.color = readString(in);
		td.description = readString(in);
		td.responsible = readString(in);
		td.history = in.readBoolean();
		// A null host adds no entry, so hostType is not set for this type.
		String host = readString(in);
		if (host != null)
			hosts.put(td, host);
		for (int i = in.readInt(); i > 0; i--) {
			PropertyDefinition pd = new PropertyDefinition(td, in.readUTF(), null);
			String type = in.readUTF();
			pd.setToMany(in.readBoolean());
			pd.primary = in.readBoolean();
			pd.copy = in.readBoolean();
			pd.history = in.readInt();
			pd.unique = in.readInt();
			pd.description = readString(in);
			pd.responsible = readString(in);
			pd.defltHeadline = readString(in);
			pd.defltFormat = readString(in);
			pd.dfltValue = readString(in);
			pd.setValues(readString(in));
			// The type and reverse names are saved in this order just after the values, as in
			// writeType.
			refs.put(pd, new String[] { type, readString(in), readString(in) });
		}
		// The type is added only after all its properties are read.
		mm.addType(td);
	}

	/**
	 * Writes the meta model and appends the history records (if any) with the current time.
	 */
	public static void store(MetaModelManager mmm, List<MMHistoryDataRecord> records) {
		TypeDefinition[] types = mmm.getMetaModel().getUserTypes();
		DataFiles.write(mmm.dataDir, MM_FILE, false, out -> {
			out.writeInt(types.length);
			for (TypeDefinition td : types)
				writeType(out, td);
		});
		// No history block is written when there are no records, so a timestamp is never written
		// without records after it.
		if (!records.isEmpty())
			DataFiles.write(mmm.dataDir, HISTORY_FILE, true, out -> {
				// Each history block is the time in milliseconds, then the number of records, then
				// the records.
				out.writeLong(System.currentTimeMillis());
				out.writeInt(records.size());
				for (MMHistoryDataRecord r : records)
					r.marshal(out);
			});
	}

	private static void writeType(DataOutputStream out, TypeDefinition td) throws IOException {
		out.writeInt(td.id);
		out.writeUTF(td.getName());
		writeString(out, td.getStringRep());
		out.writeInt(td.x);
		out.writeInt(td.y);
		out.writeInt(td.addWidth);
		out.writeInt(td.addHeight);
		writeString(out, td.color);
		writeString(out, td.description);
		writeString(out, td.responsible);
		out.writeBoolean(td.history);
		// The host type is saved by name, or as null when there is none.
		writeString(out, td.hostType != null ? td.hostType.getName() : null);
		PropertyDefinition[] pds = td.getPropDefs();
		out.writeInt(pds.length);
		for (PropertyDefinition pd : pds) {
			out.writeUTF(pd.getName());
			// A controlled path type is saved as the CPATH marker instead of a name, because
			// loading builds a new one for the property.
			out.writeUTF(pd.getType() instanceof ControlledPathTypeDefinition ? CPATH : pd.getType().getName());
			out.writeBoolean(pd.isToMany());
			out.writeBoolean(pd.primary);
			out.writeBoolean(pd.copy);
			out.writeInt(pd.history);
			out.writeInt(pd.unique);
			writeString(out, pd.description);
			writeString(out, pd.responsible);
			writeString(out, pd.defltHeadline);
			writeString(out, pd.defltFormat);
			writeString(out, pd.dfltValue);
			writeString(out, pd.getValues());
			// If there is no reverse property, both names are saved as null, and load then leaves
			// reverse null.
			writeString(out, pd.reverse != null ? pd.reverse.getOwner().getName() : null);
			writeString(out, pd.reverse != null ? pd.reverse.getName() : null);
		}
	}
}
