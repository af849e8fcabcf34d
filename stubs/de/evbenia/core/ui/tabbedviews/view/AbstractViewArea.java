/* Stand-in for the platform library's AbstractViewArea: base figure of a tab's view. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.ui.figures.Figure;

/**
 * Figure base of a view, keeping its tab.
 */
public abstract class AbstractViewArea extends Figure implements IViewArea {

	/** The tab showing this view, null while it is shown in none. */
	protected ViewTab tab;

	public ViewTab getTab() {
		return tab;
	}

	public void setTab(ViewTab tab) {
		this.tab = tab;
	}

	public void activated() {
	}

	public void closed() {
	}
}
