/* Stand-in for the platform library's ActivityContext: the elements an activity or command works on. */
package de.evbenia.core.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements an activity or command works on: the primary element (the one clicked or
 * selected first) and all selected elements.
 */
public class ActivityContext {

	/** the element worked on, may be null */
	public Object primaryElement;
	/** for commands that open or close something: toggle instead of only open */
	public boolean toggle;

	private final List<Object> elements = new ArrayList<Object>();

	/** Context of the primary element, which is also the first element (unless null). */
	public ActivityContext(Object primaryElement) {
		this.primaryElement = primaryElement;
		if (primaryElement != null)
			elements.add(primaryElement);
	}

	/** Adds an element; the first one added to an empty context becomes the primary element. */
	public void add(Object element) {
		if (primaryElement == null)
			primaryElement = element;
		elements.add(element);
	}

	/** @return the (modifiable) list of all elements */
	public List<Object> getElements() {
		return elements;
	}
}
