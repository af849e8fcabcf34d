/* Stand-in for the platform library's IViewArea: the content of one tab of a tabbed view. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.logging.II18nMsg;

/**
 * A view shown in a {@link ViewFrame} under its {@link ViewTab}. Implementations are figures.
 */
public interface IViewArea {

	/** @return the text of the view's tab */
	II18nMsg getTitle();

	/** @return the object identifying the view, e.g. the edited element */
	Object getViewKey();

	/** @return the tab showing the view, or null */
	ViewTab getTab();

	/** Sets the tab showing the view. */
	void setTab(ViewTab tab);

	/** Called when the view's tab got active. */
	void activated();

	/** Called when the view is closed, with its tab or its window. */
	void closed();
}
