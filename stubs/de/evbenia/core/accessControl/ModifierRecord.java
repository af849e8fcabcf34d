/* Stand-in for the platform library's ModifierRecord: who changed the data when. */
package de.evbenia.core.accessControl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One modification of the data: the user and the time. Records sort by time, then user.
 */
public class ModifierRecord implements Comparable<ModifierRecord> {

	/** id of the user */
	public final String userId;
	/** time of the change, milliseconds since 1970 */
	public final long time;

	public ModifierRecord(String userId, long time) {
		this.userId = userId;
		this.time = time;
	}

	@Override
	public int compareTo(ModifierRecord o) {
		int c = Long.compare(time, o.time);
		return c != 0 ? c : String.valueOf(userId).compareTo(String.valueOf(o.userId));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ModifierRecord && compareTo((ModifierRecord) o) == 0;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(time) * 31 + String.valueOf(userId).hashCode();
	}

	/** @return time and user, e.g. "2024-05-17 14:03:12  admin" */
	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) + "  " + userId;
	}
}
