/* Stand-in for the platform library's MenuElementContainer: the entries of a menu or icon bar. */
package de.evbenia.core.activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries of a menu or icon bar: either a fixed list or, with a provider, the entries that
 * the provider gives when the menu opens.
 */
public class MenuElementContainer {

	/** gives the entries when the menu opens, null for a fixed list */
	public final IActivityProvider provider;
	private final List<MenuElement> elements = new ArrayList<MenuElement>();

	public MenuElementContainer() {
		this(null);
	}

	public MenuElementContainer(IActivityProvider provider) {
		this.provider = provider;
	}

	public void addElement(MenuElement element) {
		elements.add(element);
	}

	/** @return the fixed entries */
	public List<MenuElement> getElements() {
		return elements;
	}

	/**
	 * @return the entries for the context (from the provider, if any, or the fixed ones); each
	 *         activity gets the context to work on
	 */
	public List<MenuElement> getElements(ActivityContext context) {
		List<MenuElement> list = elements;
		if (provider != null)
			list = provider.hasEntries(context) ? provider.getEntries(context).getElements() : Collections.<MenuElement>emptyList();
		for (MenuElement e : list)
			if (e instanceof Activity)
				((Activity) e).context = context;
		return list;
	}
}
