/* Stand-in for the platform library's DateUtil: date helpers. */
package de.evbenia.core.utils;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Date helpers. Dates are milliseconds since 1970 (UTC), as by {@link System#currentTimeMillis()}.
 */
public class DateUtil {

	/** @return the start of today (00:00 local time) */
	public static long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
