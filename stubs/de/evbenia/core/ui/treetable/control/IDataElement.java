/* Stand-in for the platform library's IDataElement: an element of an editable flat table. */
package de.evbenia.core.ui.treetable.control;

/**
 * Element shown as one line of a {@link FlatEditingConnector}. Hidden elements are kept, but not
 * shown; deleting a line hides its element.
 */
public interface IDataElement {

	/** Returns {@code true} while the element is marked as deleted. */
	boolean isHidden();

	/** Marks the element as deleted ({@code true}) or restores it. */
	void setHidden(boolean hidden);

	/** Returns {@code true} if the element may be edited; by default it may. */
	default boolean isEditEnabled() {
		return true;
	}

	/** Returns {@code true} if the element must not be shown to the current user. */
	default boolean isProtected() {
		return false;
	}
}
