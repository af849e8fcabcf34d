/* Stand-in for the platform library's ListRefreshHelper: keeps a collection of facades in step with its elements. */
package de.evbenia.core.facades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings a collection of facades in step with a collection of elements: facades of elements still
 * there are kept (in their order), elements without facade get a new one (appended in element
 * order) and facades of elements gone are removed. Kept and new facades are then refreshed.
 *
 * @param <E> type of the elements
 * @param <F> type of the facades
 */
public abstract class ListRefreshHelper<E, F extends IFacade<E>> {

	/** @return a new facade of the element, or null if the element gets none */
	protected abstract F createNewFacade(E element);

	/** Called for each facade after it was removed from the collection. */
	protected void notifyRemoved(F facade) {
	}

	/** Updates the facades to the elements. */
	public void refresh(E[] elements, Collection<F> facades) {
		refresh(Arrays.asList(elements), facades);
	}

	/** Updates the facades to the elements. */
	public void refresh(Collection<? extends E> elements, Collection<F> facades) {
		Map<E, F> byElement = new IdentityHashMap<E, F>();
		for (F f : facades)
			byElement.put(f.getElement(), f);
		Set<F> kept = Collections.newSetFromMap(new IdentityHashMap<F, Boolean>());
		List<F> added = new ArrayList<F>();
		for (E e : elements) {
			F f = byElement.get(e);
			if (f != null)
				kept.add(f);
			else if ((f = createNewFacade(e)) != null)
				added.add(f);
		}
		List<F> removed = new ArrayList<F>();
		for (Iterator<F> it = facades.iterator(); it.hasNext();) {
			F f = it.next();
			if (!kept.contains(f)) {
				it.remove();
				removed.add(f);
			}
		}
		facades.addAll(added);
		for (F f : new ArrayList<F>(facades))
			if (kept.contains(f) || added.contains(f))
				f.refresh();
		for (F f : removed)
			notifyRemoved(f);
	}
}
