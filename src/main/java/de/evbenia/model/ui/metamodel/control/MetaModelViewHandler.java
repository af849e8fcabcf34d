package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

/**
 * View handler finding targets only in tabs accepting it.
 */
public class MetaModelViewHandler extends ViewHandler {

	/**
	 * @param window the tab window.
	 */
	public MetaModelViewHandler(IViewTabWindow window) {
		super(window);
	}
	
	public boolean findTarget(ViewTab tab, Point pt) {
		// Tabs not accepting this handler never yield a target, whatever the point.
		if (!tab.acceptsHandler(this)) {
			return false;
		}
		return super.findTarget(tab, pt);
	}
	
}
