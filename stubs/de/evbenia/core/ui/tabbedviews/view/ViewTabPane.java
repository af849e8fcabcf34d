/* Stand-in for the platform library's ViewTabPane: the row of tabs at the top of a view frame. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of tabs of a {@link ViewFrame}, left-aligned after {@link #LEFT_EXTRA_SPACE}.
 */
public class ViewTabPane extends Figure {

	/** A tab got active; the data is the {@link ViewTab}. */
	public static final EventType ACTIVE_TAB_CHANGED = new EventType();

	/** Height of the row. */
	private static final int HEIGHT = 34;

	/** Free space left of the first tab, e.g. for buttons of subclasses. */
	protected int LEFT_EXTRA_SPACE = 10;

	/** The tabs in their order. */
	final List<ViewTab> tabs = new ArrayList<>();
	private ViewTab activeTab;

	public ViewTabPane() {
		createContent();
	}

	/** Creates the content of the row; only its background by default. */
	protected void createContent() {
		opaque = true;
		bgColor = new RGB(200, 204, 210);
	}

	/** Adds the tab at the index. */
	public void addTab(ViewTab tab, int index) {
		tabs.add(index, tab);
		add(tab);
	}

	void removeTab(ViewTab tab) {
		tabs.remove(tab);
		remove(tab);
		if (activeTab == tab)
			activeTab = null;
	}

	void setActiveTab(ViewTab tab) {
		activeTab = tab;
		revalidate();
	}

	/** @return the active tab, or null */
	public ViewTab getActiveTab() {
		return activeTab;
	}

	@Override
	protected void layout() {
		int x = LEFT_EXTRA_SPACE;
		for (ViewTab tab : tabs) {
			Dimension size = tab.getPreferredSize();
			tab.setBounds(x, bounds.height - size.height, size);
			x += size.width + 2;
		}
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension(wHint, HEIGHT);
	}
}
