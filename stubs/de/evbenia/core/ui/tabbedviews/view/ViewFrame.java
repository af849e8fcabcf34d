/* Stand-in for the platform library's ViewFrame: a row of tabs above the view of the active tab. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a {@link ViewTabPane} at the top and below it the view of the active tab; the views of
 * the other tabs are hidden.
 */
public class ViewFrame extends Figure {

	private final ViewTabPane tabPane;

	public ViewFrame() {
		add(tabPane = createViewTabPane());
	}

	/** @return the row of tabs of this frame */
	protected ViewTabPane createViewTabPane() {
		return new ViewTabPane();
	}

	public ViewTabPane getTabPane() {
		return tabPane;
	}

	/** @return the tabs of this frame in their order */
	public List<ViewTab> getTabs() {
		return new ArrayList<>(tabPane.tabs);
	}

	/**
	 * Shows the view in a new tab of this frame, made by the block the frame lies in, and
	 * activates it.
	 */
	public void addView(IViewArea view) {
		ViewTab tab = ((ViewFrameBlock) parent).getNewTab(view, false);
		tab.frame = this;
		tabPane.addTab(tab, tabPane.tabs.size());
		add((Figure) view);
		tab.setActive();
	}

	void setActiveTab(ViewTab active) {
		for (ViewTab tab : tabPane.tabs) {
			tab.setActiveState(tab == active);
			((Figure) tab.view).setVisible(tab == active);
		}
		tabPane.setActiveTab(active);
		revalidate();
	}

	/** Takes the tab and its view out of this frame; another tab gets active then. */
	public void removeTab(ViewTab tab) {
		boolean wasActive = tab == tabPane.getActiveTab();
		tabPane.removeTab(tab);
		remove((Figure) tab.view);
		tab.frame = null;
		tab.setActiveState(false);
		if (wasActive && !tabPane.tabs.isEmpty())
			tabPane.tabs.get(tabPane.tabs.size() - 1).setActive();
	}

	@Override
	protected void layout() {
		Dimension size = tabPane.getPreferredSize(bounds.width, -1);
		tabPane.setBounds(0, 0, bounds.width, size.height);
		ViewTab active = tabPane.getActiveTab();
		if (active != null)
			((Figure) active.view).setBounds(0, size.height, bounds.width, bounds.height - size.height);
	}
}
