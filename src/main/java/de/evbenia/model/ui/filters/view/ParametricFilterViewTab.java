/*
 * A tab for filter editors that accepts only ParametricFilterViewHandler handlers. It pairs with
 * ParametricFilterBlock, which accepts only these tabs.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.model.ui.filters.control.ParametricFilterViewHandler;

public class ParametricFilterViewTab extends ViewTab {

    public ParametricFilterViewTab(IViewArea view, boolean temp) {
    	super(view, temp);
    }
	
	@Override
    public boolean acceptsHandler(ViewHandler handler) {
		return ParametricFilterViewHandler.class.isInstance(handler);
	}
	
}
