package de.evbenia.model.evaluation.formatting;

import de.evbenia.core.logging.I18NMessages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats numbers by a decimal pattern ('#' and '0' digits, ',' grouping, '.' decimal point).
 * The stored pattern is written with the separators of its own locale if one is set, followed
 * by "|" and the locale in upper case (e.g. "#.##0|DE"), otherwise with the neutral ones; "|-0"
 * at the end hides zero values. The visible pattern uses the separators of the own locale, or of
 * the current language if no locale is set.
 */
public class NumberFormatter extends AbstractFormatter {

	private static final String NO0 = "-0";

	/** the formats in use, by locale and pattern */
	private static final Map<String, DecimalFormat> formats = new HashMap<String, DecimalFormat>();

	private final boolean integer;

	/** the pattern with neutral separators, "" for the default */
	private String pattern = "";

	/** the own locale (language code), "" to follow the current language */
	private String locale = "";

	private boolean no0Values;

	/**
	 * @param pattern   the stored pattern, or null
	 * @param integer   whether integers are formatted (default "#0") or decimals (default
	 *                  "#,##0.00")
	 * @param no0Values whether zero values are shown as empty text
	 */
	public NumberFormatter(String pattern, boolean integer, boolean no0Values) {
		this.integer = integer;
		setPattern(pattern);
		this.no0Values |= no0Values;
	}

	/** Drops the formats built so far, e.g. after the language changed. */
	public static synchronized void resetDefault() {
		formats.clear();
	}

	@Override
	public String getPattern() {
		return (pattern.isEmpty() ? "" : convert(pattern, "", locale))
				+ (locale.isEmpty() ? "" : "|" + locale.toUpperCase()) + (no0Values ? "|" + NO0 : "");
	}

	@Override
	public void setPattern(String text) {
		String[] parts = (text == null ? "" : text).split("\\|");
		locale = "";
		no0Values = false;
		for (int i = 1; i < parts.length; i++) {
			if (NO0.equals(parts[i]))
				no0Values = true;
			else
				locale = parts[i].trim().toLowerCase();
		}
		pattern = toValidPattern(parts[0], locale);
	}

	@Override
	protected boolean acceptPattern(String text) {
		String neutral = toValidPattern(text == null ? "" : text, getEffectiveLocale());
		if (neutral.isEmpty() && text != null && !text.trim().isEmpty())
			return false;
		pattern = neutral;
		return true;
	}

	@Override
	public String getVisiblePattern() {
		return convert(pattern.isEmpty() ? (integer ? "#0" : "#,##0.00") : pattern, "", getEffectiveLocale());
	}

	/**
	 * @return the own locale (language code), "" if the current language is followed
	 */
	public String getLocale() {
		return locale;
	}

	/** Sets the own locale ("" to follow the current language) without notification. */
	public void setLocale(String locale) {
		this.locale = locale == null ? "" : locale.trim().toLowerCase();
	}

	/** Sets the own locale as chosen by the user and notifies the listeners. */
	public void editLocale(String locale) {
		String old = getPattern();
		setLocale(locale);
		fireChanged(old, LOCALE_CHANGED);
	}

	public boolean isNo0Values() {
		return no0Values;
	}

	/** Switches the display of zero values as chosen by the user and notifies the listeners. */
	public void editNo0Values(boolean no0Values) {
		String old = getPattern();
		this.no0Values = no0Values;
		fireChanged(old, NO0VALUES_CHANGED);
	}

	@Override
	public String format(Object value) {
		if (!(value instanceof Number))
			return value == null ? "" : value.toString();
		double d = ((Number) value).doubleValue();
		if (no0Values && d == 0)
			return "";
		return getFormat(pattern.isEmpty() ? (integer ? "#0" : "#,##0.00") : pattern,
				getEffectiveLocale()).format(d);
	}

	private static synchronized DecimalFormat getFormat(String pattern, String locale) {
		return formats.computeIfAbsent(locale + "|" + pattern,
				k -> new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(new Locale(locale))));
	}

	private String getEffectiveLocale() {
		return locale.isEmpty() ? I18NMessages.language : locale;
	}

	/**
	 * @return the pattern written with the separators of the locale ("" for neutral) converted to
	 *         neutral separators, or "" if it is no valid number pattern
	 */
	private static String toValidPattern(String text, String locale) {
		String neutral = convert(text.trim(), locale, "");
		if (neutral.indexOf('0') < 0 && neutral.indexOf('#') < 0)
			return "";
		try {
			new DecimalFormat(neutral);
			return neutral;
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * @return the pattern with the grouping and decimal separators of one locale replaced by
	 *         those of the other ("" stands for the neutral ',' and '.')
	 */
	private static String convert(String pattern, String from, String to) {
		char[] f = separators(from), t = separators(to);
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray())
			sb.append(c == f[0] ? t[0] : c == f[1] ? t[1] : c);
		return sb.toString();
	}

	private static char[] separators(String locale) {
		if (locale.isEmpty())
			return new char[] { ',', '.' };
		DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(new Locale(locale));
		return new char[] { s.getGroupingSeparator(), s.getDecimalSeparator() };
	}
}
