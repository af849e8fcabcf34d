/* Stand-in for the platform library's SortedMapOfLists: a map from sorted keys to lists of values. */
package de.evbenia.core.utils;

import java.util.List;
import java.util.TreeMap;

/**
 * Maps keys to lists of values; keys are kept in their natural order (they must be
 * {@link Comparable}).
 */
public class SortedMapOfLists<K, V> extends MapOfLists<K, V> {

	public SortedMapOfLists() {
		super(new TreeMap<K, List<V>>());
	}
}
