package de.evbenia.model.variables.persistence;

import de.evbenia.persistence.changeRecords.IChangeItem;

/**
 * One change of a global variable, as handed over when the changes of the variables editor are
 * committed.
 */
public class VariablesChangeItem implements IChangeItem {
	/** kind of change: 1 created, 2 deleted, 3 name, 4 type (value is the type id), 5 path */
	public final int kind;
	/** id of the variable */
	public final int id;
	/** the new value, null for created and deleted */
	public final String value;

	public VariablesChangeItem(int kind, int id) {
		this(kind, id, null);
	}

	public VariablesChangeItem(int kind, int id, String value) {
		this.kind = kind;
		this.id = id;
		this.value = value;
	}
}
