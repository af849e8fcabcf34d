/* Stand-in for the platform library's MapOfLists: a map from keys to lists of values. */
package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps keys to lists of values; keys keep the order in which they were added.
 */
public class MapOfLists<K, V> {

	protected final Map<K, List<V>> map;

	public MapOfLists() {
		this(new LinkedHashMap<K, List<V>>());
	}

	protected MapOfLists(Map<K, List<V>> map) {
		this.map = map;
	}

	/** @return the keys, in the map's order */
	public Object[] keyList() {
		return map.keySet().toArray();
	}

	/** @return the (modifiable) list of the key, created empty if the key is new */
	public List<V> getList(K key) {
		return map.computeIfAbsent(key, k -> new ArrayList<V>());
	}

	/** @return the list of the key, or an empty list if the key is unknown */
	public List<V> getElements(Object key) {
		List<V> list = map.get(key);
		return list != null ? list : Collections.<V>emptyList();
	}

	/** @return the values of all lists */
	public Set<V> getAllElements() {
		Set<V> all = new LinkedHashSet<V>();
		for (List<V> list : map.values())
			all.addAll(list);
		return all;
	}

	/** Removes all keys. */
	public void clear() {
		map.clear();
	}
}
