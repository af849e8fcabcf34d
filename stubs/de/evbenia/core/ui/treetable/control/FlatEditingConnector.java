/* Stand-in for the platform library's FlatEditingConnector: an editable flat table with a line for new entries. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Message;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Editable flat table of {@link IDataElement}s. Below the shown (not hidden, not protected)
 * elements it offers a line for a new entry: editing that line adds its element (see
 * {@link #newElementUsed(IDataElement)}). Deleting an element from the context menu hides it.
 */
public abstract class FlatEditingConnector<T extends IDataElement> extends FlatDataConnector<T>
		implements ISetDataConnector, IActivityProvider {
	/** Hint shown in the line for new entries. */
	protected II18nMsg NEW_CELL_TEXT;
	/** Text of the delete entry in the context menu; without one there is no such entry. */
	protected II18nMsg DELETE_TOOLTIP;
	/** Element of the line for new entries; created on demand by {@link #createNewElement()}. */
	protected T newElement;

	private final List<T> elements = new ArrayList<>();

	/** Creates the element of the line for new entries. */
	protected abstract T createNewElement();

	/** Fills {@code cell}, which shows {@code column} of {@code element}. */
	protected abstract void doUpdateCellContent(T element, TreeCell cell, TreeColumn column);

	/** Applies the edited text of {@code column} to {@code element}. */
	protected abstract void doSetValue(T element, TreeColumn column, String text);

	/**
	 * Called when the line for new entries is first edited, before its value is set. The element
	 * is added to this connector afterwards; an implementation may instead put another element,
	 * already added, into {@link #newElement}, which then takes the value.
	 */
	protected abstract void newElementUsed(T element);

	/** Called after {@code element} was hidden by a delete. */
	protected abstract void hiddenStateChanged(T element);

	/** Called after every edit or delete. */
	protected abstract void doReportModified();

	/** Returns the list of the elements, without the one of the line for new entries. */
	public List<T> getInternalList() {
		return elements;
	}

	/** Returns all elements, hidden ones included, without the one of the line for new entries. */
	public T[] getElementsWithoutNew() {
		List<T> list = new ArrayList<>(elements);
		list.remove(newElement);
		return toArray(list);
	}

	/** Returns all elements, including the one of the line for new entries if it exists. */
	public T[] getAllElements() {
		List<T> list = new ArrayList<>(elements);
		list.remove(newElement);
		if (newElement != null) {
			list.add(newElement);
		}
		return toArray(list);
	}

	/** Returns the shown elements followed by the one of the line for new entries. */
	@Override
	public T[] getElements() {
		if (newElement == null) {
			newElement = createNewElement();
		}
		List<T> list = new ArrayList<>();
		for (T element : elements) {
			if (element != newElement && !element.isHidden() && !element.isProtected()) {
				list.add(element);
			}
		}
		list.add(newElement);
		return toArray(list);
	}

	@SuppressWarnings("unchecked")
	private T[] toArray(List<T> list) {
		Class<?> type = IDataElement.class;
		for (Class<?> c = getClass(); c != FlatDataConnector.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
				type = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
				break;
			}
		}
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	public void add(T element) {
		elements.add(element);
	}

	/** Adds {@code element} unless it is already contained. */
	public void addIfNew(T element) {
		if (!elements.contains(element)) {
			elements.add(element);
		}
	}

	public boolean contains(Object element) {
		return elements.contains(element);
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/** Removes all elements. */
	public void clear() {
		elements.clear();
	}

	/** Returns the first element, or {@code null}. */
	public T getFirstElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	public String getNewLineText() {
		return NEW_CELL_TEXT != null ? I18NMessages.getMessage(NEW_CELL_TEXT) : ""; //$NON-NLS-1$
	}

	@Override
	public boolean isNewLine(ITreeTableElement element) {
		return newElement != null && element.getData() == newElement;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
		doUpdateCellContent((T) element.getData(), cell, column);
	}

	@Override
	public boolean checkEditAllowance(TreeCell treeCell) {
		return ((IDataElement) treeCell.line.data.getData()).isEditEnabled();
	}

	/** A blank text in the line for new entries is ignored. */
	@SuppressWarnings("unchecked")
	@Override
	public Message setValue(ITreeTableElement data, TreeColumn column, String text) {
		T element = (T) data.getData();
		if (element == newElement) {
			if (text.trim().isEmpty()) {
				return null;
			}
			newElementUsed(element);
			element = newElement;
			addIfNew(element);
			newElement = null;
		}
		doSetValue(element, column, text);
		doReportModified();
		return null;
	}

	@Override
	public MenuElementContainer getEntries(ActivityContext context) {
		MenuElementContainer menu = new MenuElementContainer();
		fillContextMenu(menu, context);
		return menu;
	}

	/** Adds the entry that deletes the selected elements (not the one for new entries). */
	protected void fillContextMenu(MenuElementContainer menu, ActivityContext context) {
		List<T> selected = new ArrayList<>();
		for (Object o : context.getElements()) {
			if (o != newElement && elements.contains(o)) {
				selected.add(elements.get(elements.indexOf(o)));
			}
		}
		if (DELETE_TOOLTIP == null || selected.isEmpty()) {
			return;
		}
		Activity delete = new Activity(DELETE_TOOLTIP) {
			@Override
			public void run() {
				for (T element : selected) {
					element.setHidden(true);
					hiddenStateChanged(element);
				}
				doReportModified();
			}
		};
		delete.image = "delete_sm"; //$NON-NLS-1$
		delete.context = context;
		menu.addElement(delete);
	}
}
