/*
 * A view frame block that creates filter editor tabs and accepts only ParametricFilterViewTab
 * instances, so tabs of other kinds cannot be dropped into it.
 */
package de.evbenia.model.ui.filters.view;

import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

public class ParametricFilterBlock extends ViewFrameBlock {

	@Override
    public ViewTab getNewTab(IViewArea view, boolean temp) {
        return new ParametricFilterViewTab(view, temp);
    }
    
    @Override
    public boolean acceptsTab(ViewTab tab) {
    	return tab instanceof ParametricFilterViewTab;
    }
    
}
