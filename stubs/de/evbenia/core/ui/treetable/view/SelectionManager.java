/* Stand-in for the platform library's tree table selection manager: the selected lines and the focus. */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.ui.treetable.control.TreeLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Selected lines of a {@link TreeTable} and its focus line, the first of them.
 */
public class SelectionManager {
	private final TreeTable table;
	/** The selected lines, the focus line first. */
	public final List<TreeLine> selectedLines = new ArrayList<>();
	/** The focus line, {@code null} if none. */
	public TreeLine focus;

	SelectionManager(TreeTable table) {
		this.table = table;
	}

	/** Selects {@code lines}, focuses the first, expands their parents and scrolls to it. */
	public void setFocus(List<TreeLine> lines) {
		selectedLines.clear();
		selectedLines.addAll(lines);
		focus = lines.isEmpty() ? null : lines.get(0);
		for (TreeLine line : lines) {
			for (TreeLine p = line.parent; p != null; p = p.parent) {
				p.expanded = true;
			}
		}
		table.reveal(focus);
	}

	public boolean isSelected(TreeLine line) {
		return selectedLines.contains(line);
	}

	/**
	 * Selects {@code line} as a click does: alone, added or removed ({@code toggle}), or with the
	 * lines from the focus to it ({@code range}, within {@code shown}).
	 */
	void select(TreeLine line, boolean toggle, boolean range, List<TreeLine> shown) {
		if (range && focus != null && shown.contains(focus)) {
			int a = shown.indexOf(focus), b = shown.indexOf(line);
			selectedLines.clear();
			selectedLines.add(focus);
			for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
				if (shown.get(i) != focus) {
					selectedLines.add(shown.get(i));
				}
			}
		} else if (toggle && selectedLines.remove(line)) {
			focus = selectedLines.isEmpty() ? null : selectedLines.get(0);
		} else {
			if (!toggle) {
				selectedLines.clear();
			}
			selectedLines.add(0, line);
			focus = line;
		}
		table.repaint();
	}

	/** Drops the selected lines that are no longer shown. */
	void retain(List<TreeLine> shown) {
		selectedLines.retainAll(shown);
		if (!selectedLines.contains(focus)) {
			focus = selectedLines.isEmpty() ? null : selectedLines.get(0);
		}
	}
}
