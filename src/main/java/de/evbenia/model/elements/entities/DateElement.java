package de.evbenia.model.elements.entities;

import de.evbenia.model.evaluation.formatting.DateFormatter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A date value (with time of day), or no date at all.
 */
public class DateElement implements IFieldEntry {

	private static final double NANOS_PER_DAY = 86400e9;

	private final Date value;

	/**
	 * @param millis milliseconds since 1970, or null for no date
	 */
	public DateElement(Long millis) {
		value = millis == null ? null : new Date(millis);
	}

	/**
	 * @return the date, or null
	 */
	@Override
	public Date getValue() {
		return value;
	}

	/**
	 * @return the date as days since 1970-01-01 in local time, the time of day as fraction; 0 for
	 *         no date
	 */
	public Double getNumberValue() {
		if (value == null)
			return 0.0;
		LocalDateTime t = LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault());
		return t.toLocalDate().toEpochDay() + t.toLocalTime().toNanoOfDay() / NANOS_PER_DAY;
	}

	/**
	 * @param number days since 1970-01-01 in local time (see {@link #getNumberValue()})
	 * @return the date element of the number
	 */
	public static DateElement fromNumber(double number) {
		long day = (long) Math.floor(number);
		Instant t = LocalDate.ofEpochDay(day).atStartOfDay()
				.plusNanos(Math.round((number - day) * NANOS_PER_DAY))
				.atZone(ZoneId.systemDefault()).toInstant();
		return new DateElement(t.toEpochMilli());
	}

	/**
	 * @return the date in the default date format of the current language, "" for no date
	 */
	@Override
	public String toString() {
		return value == null ? "" : new DateFormatter(null, false).format(value);
	}
}
