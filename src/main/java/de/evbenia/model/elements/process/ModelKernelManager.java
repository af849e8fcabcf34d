/*
 * Owns one TypeManager per user type and persists all elements in one binary file. start reads the
 * file through load and readValue, then listens: element changes mark the owning TypeManager
 * dirty, and meta model changes set mmChanged. commitChanges drops deleted types and, if anything
 * changed, rewrites the whole file through store and writeValue, then cleans the managers.
 * initialize must run first, since reading and writing use the meta model manager it fetches.
 */
package de.evbenia.model.elements.process;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.elements.entities.BooleanElement;
import de.evbenia.model.elements.entities.DateElement;
import de.evbenia.model.elements.entities.DecimalElement;
import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.IntegerElement;
import de.evbenia.model.elements.entities.PropertyList;
import de.evbenia.model.elements.entities.StringElement;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.persistence.DataFiles;
import de.evbenia.model.metamodel.process.MetaModelManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the elements of all user types, one {@link TypeManager} per type (component
 * "KernelManager"), and stores them in the file "elements.dat" of the data folder of the
 * meta model manager.
 */
public class ModelKernelManager implements IApplicationComponent {

	/** sent for every change of an element; the data is the {@link ModelChangeItem} */
	public static final EventType ELEMENT_CHANGED = new EventType();

	private static final String FILE = "elements.dat";

	private MetaModelManager mmm;

	/** whether the meta model changed since the elements were stored, which stores them by name */
	private boolean mmChanged;

	private final Map<TypeDefinition, TypeManager> managers = new LinkedHashMap<TypeDefinition, TypeManager>();

	@Override
	public String getId() {
		return "KernelManager";
	}

	@Override
	public double getPriorityLevel() {
		return 2.0;
	}

	@Override
	public void initialize(Environment env) {
		mmm = (MetaModelManager) env.getComponent("MetaModelManager");
	}

	/** Reads the stored elements and starts to follow their changes. */
	@Override
	public void start() {
		DataFiles.read(mmm.dataDir, FILE, this::load);
		hookListeners();
		Notifier.addListener(new Listener(this, MetaModelManager.MM_CHANGED) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				mmChanged = true;
			}
		});
	}

	@Override
	public void dispose() {
		Notifier.removeListener(this);
	}

	/**
	 * @return the manager of the elements of the type, made on first use
	 */
	public synchronized TypeManager getTypeManager(TypeDefinition td) {
		return managers.computeIfAbsent(td, TypeManager::new);
	}

	/** Announces a change of an element. */
	public static void notifyChange(ModelChangeItem item) {
		Notifier.notify(ELEMENT_CHANGED, item);
	}

	/**
	 * Starts to mark the type managers of changed elements dirty.
	 */
	public void hookListeners() {
		Notifier.addListener(new Listener(this, ELEMENT_CHANGED, 1) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				// Only the changed element's type is marked; a two-sided link fires one change per
				// side, so both types get marked.
				getTypeManager(((ModelChangeItem) event.data).te.td).markDirty();
			}
		});
	}

	/**
	 * Stores the elements if any type or the meta model changed, and drops the elements of deleted types.
	 */
	public synchronized void commitChanges() {
		// The flag is taken and cleared up front, so a meta model change alone forces a rewrite.
		boolean changed = mmChanged;
		mmChanged = false;
		// Iterates a copy because deleted types are removed from the map inside the loop; removing
		// during iteration of the live view would throw ConcurrentModificationException.
		for (TypeManager tm : managers.values().toArray(new TypeManager[0])) {
			changed |= tm.isDirty() || tm.toBeDeleted;
			if (tm.toBeDeleted)
				managers.remove(tm.td);
		}
		if (!changed)
			return;
		DataFiles.write(mmm.dataDir, FILE, false, this::store);
		for (TypeManager tm : managers.values())
			tm.clean();
	}

	private void store(DataOutputStream out) throws IOException {
		// Layout: a type count, then per type its name and element count, then per element its pk,
		// followed by (true, property name, tagged value) groups closed by false.
		TypeDefinition[] types = mmm.getMetaModel().getUserTypes();
		out.writeInt(types.length);
		for (TypeDefinition td : types) {
			out.writeUTF(td.getName());
			TypedElement[] elements = getTypeManager(td).getElements();
			out.writeInt(elements.length);
			for (TypedElement te : elements) {
				out.writeInt(te.pk);
				for (PropertyDefinition pd : td.getPropDefs()) {
					// An empty list counts as no value here, so empty to-many properties are not
					// written.
					IFieldEntry entry = te.getValueIfExist(pd);
					if (entry instanceof IEntryWrapper)
						entry = ((IEntryWrapper) entry).getEntry();
					if (entry == null)
						continue;
					out.writeBoolean(true);
					out.writeUTF(pd.getName());
					// Base types pass the plain value; relations pass the entry itself, so
					// writeValue sees a TypedElement or a list entry.
					writeValue(out, pd.getType().isBaseType() ? entry.getValue() : entry);
				}
				out.writeBoolean(false);
			}
		}
	}

	private static void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v instanceof String) {
			out.writeChar('S');
			out.writeUTF((String) v);
		} else if (v instanceof Integer) {
			out.writeChar('I');
			out.writeInt((Integer) v);
		} else if (v instanceof Double) {
			out.writeChar('D');
			out.writeDouble((Double) v);
		} else if (v instanceof Boolean) {
			out.writeChar('B');
			out.writeBoolean((Boolean) v);
		} else if (v instanceof Date || v == null) {
			out.writeChar('T');
			out.writeLong(v == null ? Long.MIN_VALUE : ((Date) v).getTime());
		} else if (v instanceof TypedElement) {
			out.writeChar('E');
			out.writeInt(((TypedElement) v).pk);
		} else {
			List<?> list = (List<?>) ((IFieldEntry) v).getValue();
			out.writeChar('L');
			out.writeInt(list.size());
			for (Object e : list)
				out.writeInt(((TypedElement) (e instanceof IEntryWrapper ? ((IEntryWrapper) e).getEntry() : e)).pk);
		}
	}

	private void load(DataInputStream in) throws IOException {
		for (int t = in.readInt(); t > 0; t--) {
			TypeDefinition td = mmm.getUserType(in.readUTF());
			// A type name the meta model no longer knows is read into a throwaway manager, so its
			// bytes are consumed and its elements discarded.
			TypeManager tm = td != null ? getTypeManager(td) : new TypeManager(new TypeDefinition());
			for (int e = in.readInt(); e > 0; e--) {
				TypedElement te = tm.loadElement(in.readInt());
				while (in.readBoolean()) {
					// pd is null for a property the type no longer has; readValue still consumes
					// the bytes and the result is dropped.
					PropertyDefinition pd = tm.td.getPropDef(in.readUTF());
					IFieldEntry entry = readValue(in, pd);
					if (pd != null)
						te.setPropertyInternal(pd, entry);
				}
			}
		}
	}

	private IFieldEntry readValue(DataInputStream in, PropertyDefinition pd) throws IOException {
		switch (in.readChar()) {
		case 'S':
			return new StringElement(in.readUTF());
		case 'I':
			return new IntegerElement(in.readInt());
		case 'D':
			return new DecimalElement(in.readDouble());
		case 'B':
			return new BooleanElement(in.readBoolean());
		case 'T':
			long time = in.readLong();
			return new DateElement(time == Long.MIN_VALUE ? null : time);
		case 'E':
			int pk = in.readInt();
			// The target element is made in its type's manager if not yet loaded, so a reference
			// read before the element itself resolves to the same object.
			return pd != null ? getTypeManager(pd.getType()).loadElement(pk) : null;
		default:
			int n = in.readInt();
			if (pd == null) {
				// Each pk takes 4 bytes, e.g. 3 entries skip 12 bytes.
				in.skipBytes(4 * n);
				return null;
			}
			PropertyList list = new PropertyList();
			for (; n > 0; n--)
				list.list.add(getTypeManager(pd.getType()).loadElement(in.readInt()));
			return list;
		}
	}
}
