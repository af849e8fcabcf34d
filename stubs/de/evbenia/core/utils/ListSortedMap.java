/* Stand-in for the platform library's ListSortedMap: a map that keeps the order in which keys were added. */
package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its keys in the order they were first added.
 */
public class ListSortedMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/** @return a new list of the keys, in the order they were added */
	public List<K> keyList() {
		return new ArrayList<K>(keySet());
	}
}
