/* Stand-in for the platform library's ChangeRecord: the changes one user committed at once. */
package de.evbenia.persistence.changeRecords;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes that one user committed at once, as stored in the history.
 */
public class ChangeRecord {

	/** id of the user who made the changes */
	public String userId;
	/** number of the data state the commit created */
	public long state;
	/** time of the commit, milliseconds since 1970 */
	public long time = System.currentTimeMillis();
	/** the changes, in the order made */
	public final List<IChangeItem> items = new ArrayList<IChangeItem>();

	public void add(IChangeItem item) {
		items.add(item);
	}
}
