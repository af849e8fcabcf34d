package de.evbenia.model.evaluation.formatting;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a formatter and notifies them of edits.
 */
public abstract class AbstractFormatter implements IEvalResultFormatter {

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void editPattern(String text) {
		String old = getPattern();
		if (acceptPattern(text))
			fireChanged(old, PATTERN_CHANGED);
	}

	/**
	 * Takes over a pattern in visible form.
	 * 
	 * @return false if the pattern is invalid and was not taken
	 */
	protected abstract boolean acceptPattern(String text);

	/**
	 * Notifies the listeners if the stored pattern differs from the old one.
	 */
	protected void fireChanged(String oldPattern, int changetype) {
		if (!getPattern().equals(oldPattern))
			for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
				l.changed(oldPattern, changetype);
	}

	@Override
	public boolean isDefaultPattern() {
		return getPattern().isEmpty();
	}
}
