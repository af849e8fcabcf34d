package de.evbenia.model.evaluation.formatting;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.model.elements.entities.DateElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates by a pattern of the letters D (day), M (month), Y (year), h (hour), m (minute)
 * and s (second). Other text is literal; the patterns are kept with each literal run that
 * holds letters put in single quotes, e.g. "new format" becomes "'new for'm'at'". The default
 * pattern follows the current language ("D/M/Y" for English, "D.M.Y" otherwise).
 */
public class DateFormatter extends AbstractFormatter {

	private static final String LETTERS = "DMYhms";
	private static final String JAVA_LETTERS = "dMyHms";

	private final boolean withTime;

	/** the pattern in quoted form, "" for the default */
	private String pattern = "";

	/**
	 * @param pattern  the stored pattern, or null
	 * @param withTime whether the default pattern shows the time of day, too
	 */
	public DateFormatter(String pattern, boolean withTime) {
		this.withTime = withTime;
		setPattern(pattern);
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public void setPattern(String text) {
		pattern = text == null ? "" : normalize(text.trim());
	}

	@Override
	protected boolean acceptPattern(String text) {
		setPattern(text);
		return true;
	}

	@Override
	public String getVisiblePattern() {
		if (!pattern.isEmpty())
			return pattern;
		return ("en".equals(I18NMessages.language) ? "D/M/Y" : "D.M.Y") + (withTime ? " h:m" : "");
	}

	/**
	 * @param value a Date, a DateElement or milliseconds since 1970
	 */
	@Override
	public String format(Object value) {
		if (value instanceof DateElement)
			value = ((DateElement) value).getValue();
		if (value instanceof Number)
			value = new Date(((Number) value).longValue());
		return value instanceof Date ? getJavaFormat().format((Date) value) : value == null ? "" : value.toString();
	}

	/**
	 * @return the date of the text in the visible pattern, or null if it cannot be read
	 */
	public Date parse(String text) {
		try {
			return getJavaFormat().parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private SimpleDateFormat getJavaFormat() {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char c : getVisiblePattern().toCharArray()) {
			quoted ^= c == '\'';
			int i = LETTERS.indexOf(c);
			sb.append(!quoted && i >= 0 ? JAVA_LETTERS.charAt(i) : c);
		}
		SimpleDateFormat f = new SimpleDateFormat(sb.toString());
		f.setLenient(false);
		return f;
	}

	/**
	 * @return the pattern with every literal run that holds a letter or quote put in quotes
	 */
	private static String normalize(String text) {
		StringBuilder out = new StringBuilder(), run = new StringBuilder();
		boolean quoted = false, needsQuotes = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
					run.append(c);
					needsQuotes = true;
					i++;
				} else
					quoted = !quoted;
			} else if (!quoted && LETTERS.indexOf(c) >= 0) {
				appendRun(out, run, needsQuotes);
				needsQuotes = false;
				out.append(c);
			} else {
				run.append(c);
				needsQuotes |= Character.isLetter(c);
			}
		}
		appendRun(out, run, needsQuotes);
		return out.toString();
	}

	private static void appendRun(StringBuilder out, StringBuilder run, boolean quote) {
		if (quote)
			out.append('\'').append(run.toString().replace("'", "''")).append('\'');
		else
			out.append(run);
		run.setLength(0);
	}
}
