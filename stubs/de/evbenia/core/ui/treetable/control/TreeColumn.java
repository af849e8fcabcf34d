/* Stand-in for the platform library's TreeColumn: one column of a tree table. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of a tree table with its headline, its width and the choices offered when one of its
 * cells is edited from a list.
 */
public class TreeColumn {
	/** Headline text, may be {@code null}. */
	public II18nMsg msg;
	/** Width in pixels; -1 lets the column take the width that the other columns leave. */
	public int width;
	/** Smallest width in pixels. */
	public int minWidth = 20;
	/** {@code true} makes the column as wide as its widest cell (at least {@link #minWidth}). */
	public boolean optimalWidth;
	/** {@code true} keeps the width: the user cannot resize the column. */
	public boolean fix;
	/** {@code true} shows the expand state and the indentation of the lines in this column. */
	public boolean showExpandState;
	/** Texts offered for selection when a cell of this column is edited from a list. */
	public List<II18nMsg> labels = new ArrayList<>();
	/** Values belonging to the {@link #labels} of the same index, may be {@code null}. */
	public List<Object> values;

	public TreeColumn(II18nMsg msg, int width) {
		this.msg = msg;
		this.width = width;
	}

	public TreeColumn(int width) {
		this(null, width);
	}

	/** Sets the selectable texts; elements that are no messages are shown by their string. */
	public void setLabels(Object[] labels) {
		this.labels.clear();
		for (Object o : labels) {
			this.labels.add(o instanceof II18nMsg ? (II18nMsg) o : new I18NWrapper(o == null ? "" : o.toString()));
		}
	}

	/** Sets the selectable texts. */
	public void setLabels(List<? extends II18nMsg> labels) {
		this.labels = new ArrayList<>(labels);
	}

	/** Returns the headline text. */
	public String getTitle() {
		return msg == null ? "" : I18NMessages.getMessage(msg);
	}
}
