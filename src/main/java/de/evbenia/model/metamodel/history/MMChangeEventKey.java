package de.evbenia.model.metamodel.history;

import de.evbenia.core.logging.II18nMsg;

/**
 * The kinds of meta model changes kept in the meta model history. Each is the message key of
 * the text describing the change; the arguments are those of the {@link MMHistoryDataRecord}.
 */
public enum MMChangeEventKey implements II18nMsg {
	typeCreated, typeDeleted, typeNameChanged, typeHostChanged, typePrntChldChanged,
	typeHistoryChanged,
	propCreated, propDeleted, propNameChanged, propTypeChanged, propFixedValuesChanged,
	propDefltFormatChanged, propCopyChanged, propHistoryChanged, propUniqueChanged,
	propDefltValueChanged, propCPathChanged,
	relCreated, relDeleted, relStateChanged, relHistoryChanged;

	/**
	 * @return the key "MMAdminHistory.&lt;name&gt;.Text"
	 */
	@Override
	public String getKey() {
		return "MMAdminHistory." + name() + ".Text";
	}
}
