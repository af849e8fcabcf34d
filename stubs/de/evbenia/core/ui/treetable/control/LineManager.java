/* Stand-in for the platform library's tree table line manager: builds and keeps the lines of a table. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the lines of a tree table from its {@link IDataConnector} and fills their cells. A
 * refresh keeps the lines (expansion, cells) whose data is still delivered.
 */
public class LineManager {
	/** Sent with this manager as data after the lines and cells were refreshed. */
	public final EventType LINES_AND_CELLS_REFRESHED = new EventType();
	/** Sent to start editing the focused cell of the table. */
	public final EventType START_EDITING = new EventType();

	/** Connector of the table, {@code null} before the table is initialized. */
	public IDataConnector connector;
	/** Called after every change of the lines, before {@link #LINES_AND_CELLS_REFRESHED} is sent. */
	public Runnable linesChanged;

	private List<TreeLine> rootLines = new ArrayList<>();
	private List<TreeColumn> columns = new ArrayList<>();

	/** Returns the columns as the connector gave them at the last refresh. */
	public List<TreeColumn> getColumns() {
		return columns;
	}

	/**
	 * Rebuilds the lines from the connector.
	 * 
	 * @param cells
	 * 		{@code true} to fill the cells of kept lines again, new lines are always filled
	 */
	public void refreshLines(boolean cells) {
		synchronized (this) {
			if (connector == null) {
				return;
			}
			columns = new ArrayList<>(connector.getColumns());
			Map<Object, TreeLine> old = new HashMap<>();
			collect(rootLines, old);
			rootLines = build(null, connector.getRootElements(), old, cells);
		}
		fireChanged();
		Notifier.notify(LINES_AND_CELLS_REFRESHED, this);
	}

	private void collect(List<TreeLine> lines, Map<Object, TreeLine> map) {
		for (TreeLine line : lines) {
			map.putIfAbsent(line.data.getData(), line);
			collect(line.children, map);
		}
	}

	private List<TreeLine> build(TreeLine parent, List<ITreeTableElement> elements, Map<Object, TreeLine> old,
			boolean cells) {
		List<TreeLine> lines = new ArrayList<>();
		if (elements == null) {
			return lines;
		}
		for (ITreeTableElement element : elements) {
			TreeLine line = old.remove(element.getData());
			boolean fill = cells || line == null;
			if (line == null) {
				line = new TreeLine(element);
			}
			line.data = element;
			line.parent = parent;
			line.level = parent == null ? 0 : parent.level + 1;
			line.isNewLine = connector.isNewLine(element);
			line.children.clear();
			line.children.addAll(build(line, connector.getChildren(element), old, cells));
			if (fill || line.cells.size() != columns.size()) {
				updateCells(line);
			}
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Fills the cells of {@code line} from the connector, creating them for changed columns; the
	 * table gets new templates for them.
	 */
	public void updateCells(TreeLine line) {
		boolean same = line.cells.size() == columns.size();
		for (int i = 0; same && i < columns.size(); i++) {
			same = line.cells.get(i).getColumn() == columns.get(i);
		}
		if (!same) {
			line.cells.clear();
			for (TreeColumn column : columns) {
				line.cells.add(new TreeCell(line, column));
			}
		}
		for (TreeCell cell : line.cells) {
			cell.template = null;
			connector.updateCellContent(line.data, cell, cell.getColumn());
		}
	}

	/** Returns the number of top-level lines. */
	public int getLinesCount() {
		return rootLines.size();
	}

	/** Returns the top-level line of the given index. */
	public TreeLine getRootLine(int index) {
		return rootLines.get(index);
	}

	/** Returns the lines that are shown, i.e. whose parents are all expanded, in display order. */
	public synchronized List<TreeLine> getVisibleLines() {
		List<TreeLine> result = new ArrayList<>();
		addVisible(rootLines, result);
		return result;
	}

	private void addVisible(List<TreeLine> lines, List<TreeLine> result) {
		for (TreeLine line : lines) {
			result.add(line);
			if (line.expanded) {
				addVisible(line.children, result);
			}
		}
	}

	/** Expands {@code line}. */
	public void setExpanded(TreeLine line) {
		setExpanded(line, true);
	}

	/** Expands or collapses {@code line}. */
	public void setExpanded(TreeLine line, boolean expanded) {
		if (line.expanded != expanded) {
			line.expanded = expanded;
			fireChanged();
		}
	}

	/** Expands ({@code true}) or collapses all lines. */
	public void expandAll(boolean expand) {
		expandAll(rootLines, expand);
		fireChanged();
	}

	private void expandAll(List<TreeLine> lines, boolean expand) {
		for (TreeLine line : lines) {
			line.expanded = expand && !line.children.isEmpty();
			expandAll(line.children, expand);
		}
	}

	/**
	 * Returns the lines (shown or not) of {@code element}; a collection finds the lines of all its
	 * elements.
	 */
	public synchronized List<TreeLine> findLines(Object element) {
		List<TreeLine> result = new ArrayList<>();
		if (element instanceof Collection) {
			for (Object o : (Collection<?>) element) {
				find(rootLines, o, result);
			}
		} else {
			find(rootLines, element, result);
		}
		return result;
	}

	private void find(List<TreeLine> lines, Object element, List<TreeLine> result) {
		for (TreeLine line : lines) {
			if (connector.isLineElement(line.data, element)) {
				result.add(line);
			}
			find(line.children, element, result);
		}
	}

	private void fireChanged() {
		if (linesChanged != null) {
			linesChanged.run();
		}
	}
}
