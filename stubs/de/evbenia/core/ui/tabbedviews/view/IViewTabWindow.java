/* Stand-in for the platform library's IViewTabWindow: a window holding tabbed views. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.workbench.view.StatuslineArea;

import java.util.Set;

/**
 * A window that shows views in the tabs of its {@link ViewFrameBlock}.
 */
public interface IViewTabWindow {

	/** @return the handler that moves this window's tabs */
	ViewHandler getViewHandler();

	/** Shows the view in a new tab. */
	void addView(IViewArea view);

	/** @return all tabs of the window */
	Set<ViewTab> getAllViewTabs();

	/** @return the block holding the window's frames */
	ViewFrameBlock getRootBlock();

	/** @return the status line of the window, or null */
	StatuslineArea getStatuslineArea();
}
