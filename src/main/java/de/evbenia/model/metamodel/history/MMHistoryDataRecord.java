package de.evbenia.model.metamodel.history;

import de.evbenia.model.I18NKeys;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One change of the meta model as kept in the meta model history: the kind of change and its
 * arguments as texts (types by name, properties as "Type.property", states by their key).
 */
public class MMHistoryDataRecord {

	/** the kind of change */
	public final MMChangeEventKey key;

	/** the arguments of the change text */
	public final String[] args;

	/**
	 * @param key     the kind of change
	 * @param element the changed type or property definition
	 * @param values  further values: texts, definitions, or a state number (relation state,
	 *                parent/child setting, base type index or unique mode, by the key)
	 */
	public MMHistoryDataRecord(MMChangeEventKey key, Object element, Object... values) {
		this.key = key;
		args = new String[values.length + 1];
		args[0] = toText(element);
		for (int i = 0; i < values.length; i++)
			args[i + 1] = values[i] instanceof Integer ? stateText((Integer) values[i]) : toText(values[i]);
	}

	private MMHistoryDataRecord(MMChangeEventKey key, String[] args) {
		this.key = key;
		this.args = args;
	}

	private static String toText(Object o) {
		if (o instanceof PropertyDefinition)
			return ((PropertyDefinition) o).getPropName();
		if (o instanceof TypeDefinition)
			return ((TypeDefinition) o).getName();
		return o == null ? "" : o.toString();
	}

	private String stateText(int state) {
		switch (key) {
		case relStateChanged:
			return RelationStateKeys.values()[state].getKey();
		case typePrntChldChanged:
			return RelationStateKeys.values()[3 + state].getKey();
		case propTypeChanged:
			return state >= 0 ? BaseTypeFactory.getBaseTypes().get(state).getName() : "";
		case propUniqueChanged:
			return state == 1 ? I18NKeys.uniqueOptional.getKey()
					: state == 2 ? I18NKeys.uniqueMandatory.getKey() : "";
		default:
			return String.valueOf(state);
		}
	}

	/**
	 * Writes the record (see {@link #load(DataInputStream)}).
	 */
	public void marshal(DataOutputStream out) throws IOException {
		out.writeUTF(key.name());
		out.writeInt(args.length);
		for (String arg : args)
			out.writeUTF(arg);
	}

	/**
	 * Reads a record written by {@link #marshal(DataOutputStream)}.
	 */
	public static MMHistoryDataRecord load(DataInputStream in) throws IOException {
		MMChangeEventKey key = MMChangeEventKey.valueOf(in.readUTF());
		String[] args = new String[in.readInt()];
		for (int i = 0; i < args.length; i++)
			args[i] = in.readUTF();
		return new MMHistoryDataRecord(key, args);
	}

	/**
	 * @return the key with its arguments, e.g. "MMAdminHistory.relCreated.Text(A.b, B.a)"
	 */
	@Override
	public String toString() {
		return key.getKey() + "(" + String.join(", ", args) + ")";
	}
}
