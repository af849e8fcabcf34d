/* Stand-in for the platform library's Activity: a menu entry that runs an action on its context. */
package de.evbenia.core.activities;

import de.evbenia.core.logging.II18nMsg;

/**
 * A menu entry that runs an action on the elements of its {@link #context}.
 */
public abstract class Activity extends MenuElement implements Runnable {

	/** the elements to work on, set before the activity runs */
	public ActivityContext context;
	/** name of the icon image, may be null */
	public String image;
	/** true if the activity switches a state on and off */
	public boolean toggle;

	public Activity(II18nMsg text) {
		super(text);
	}
}
