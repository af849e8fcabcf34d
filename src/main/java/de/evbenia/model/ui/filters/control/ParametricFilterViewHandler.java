package de.evbenia.model.ui.filters.control;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.model.ui.filters.view.ParametricFilterBlock;
import de.evbenia.model.ui.filters.view.ParametricFilterSecondaryWindow;
import de.evbenia.model.ui.filters.view.ParametricFilterViewTab;
import de.evbenia.model.ui.filters.view.ParametricFilterWindow;

/**
 * 
 * View handler for parametric filter views.<br>
 * Only accepts parametric filter view tabs as targets.
 *
 */
public class ParametricFilterViewHandler extends ViewHandler {

	/** the main parent window of the view handler */
	protected final ParametricFilterWindow mainWindow;

	/**
	 * Creates a new view handler with given parent.
	 * @param viewWindow
	 * @param mainWindow
	 */
	public ParametricFilterViewHandler(IViewTabWindow viewWindow, ParametricFilterWindow mainWindow) {
		super(viewWindow);
		this.mainWindow = mainWindow;
	}
	
	@Override
	public ViewFrameBlock createViewFrameBlock() {
		return new ParametricFilterBlock();
	}
	
	public IViewTabWindow createSecondaryWindow(ViewTab viewTab) {
		return new ParametricFilterSecondaryWindow(mainWindow);
	}
	

	@Override
	public boolean findTarget(ViewTab viewTab, Point gridLoc) {
		if (viewTab instanceof ParametricFilterViewTab) {
			return super.findTarget(viewTab, gridLoc);
		}
		return false;
	}
}
