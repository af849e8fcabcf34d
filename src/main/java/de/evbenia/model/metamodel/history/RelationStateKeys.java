package de.evbenia.model.metamodel.history;

import de.evbenia.core.logging.II18nMsg;

/**
 * Texts of the states of a relation end (none, to one, to many) and of the parent/child
 * setting of a type, indexed by the state number.
 */
public enum RelationStateKeys implements II18nMsg {
	relStateNone, relStateToOne, relStateToMany, pcStateNone, pcStateToOne, pcStateToMany;

	/**
	 * @return the key "RelationStateKeys.&lt;name&gt;.Text"
	 */
	@Override
	public String getKey() {
		return "RelationStateKeys." + name() + ".Text";
	}
}
