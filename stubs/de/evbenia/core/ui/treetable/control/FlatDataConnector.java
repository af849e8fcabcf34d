/* Stand-in for the platform library's FlatDataConnector: a connector showing an array of elements as table lines. */
package de.evbenia.core.ui.treetable.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Connector whose top-level lines show the elements of {@link #getElements()}, each in a
 * {@link TreeTableElement}. By default it has one column ({@link #getColumn()}) showing the
 * string of the element, and no child lines.
 */
public abstract class FlatDataConnector<T> implements IDataConnector {
	private TreeColumn column;
	private List<TreeColumn> columns;

	/**
	 * Line element wrapping one data object. Two wrappers of equal data are equal.
	 */
	public static class TreeTableElement implements ITreeTableElement {
		/** Connector that created this element. */
		public final FlatDataConnector<?> connector;
		/** The wrapped data. */
		public final Object data;

		public TreeTableElement(FlatDataConnector<?> connector, Object data) {
			this.connector = connector;
			this.data = data;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof TreeTableElement && Objects.equals(data, ((TreeTableElement) obj).data);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(data);
		}
	}

	/** Returns the elements of the top-level lines. */
	public abstract T[] getElements();

	@Override
	public List<ITreeTableElement> getRootElements() {
		List<ITreeTableElement> list = new ArrayList<>();
		for (T element : getElements()) {
			list.add(new TreeTableElement(this, element));
		}
		return list;
	}

	@Override
	public List<ITreeTableElement> getChildren(ITreeTableElement element) {
		return null;
	}

	@Override
	public boolean isLineElement(ITreeTableElement line, Object element) {
		return Objects.equals(line.getData(), element);
	}

	@Override
	public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
		cell.setText(String.valueOf(element.getData()));
	}

	@Override
	public String getNewLineText() {
		return ""; //$NON-NLS-1$
	}

	/** Returns the default column, which takes the whole width. */
	public TreeColumn getColumn() {
		if (column == null) {
			column = new TreeColumn(-1);
		}
		return column;
	}

	@Override
	public List<TreeColumn> getColumns() {
		if (columns == null) {
			columns = new ArrayList<>();
			setColumns(columns);
		}
		return columns;
	}

	/** Adds the columns to {@code columns}; by default the {@link #getColumn() default column}. */
	protected void setColumns(List<TreeColumn> columns) {
		columns.add(getColumn());
	}

	/** Drops the columns, {@link #setColumns(List)} builds them again when they are next needed. */
	protected void clearColumns() {
		columns = null;
	}
}
