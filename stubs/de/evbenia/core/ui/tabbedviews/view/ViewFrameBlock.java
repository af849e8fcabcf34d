/* Stand-in for the platform library's ViewFrameBlock: the frames of a tabbed window, side by side. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the {@link ViewFrame}s of a window, placed side by side if {@link #horizontal}, else one
 * above the other. It makes the tabs of its views.
 */
public class ViewFrameBlock extends Figure {

	/** Whether the frames are placed side by side. */
	public boolean horizontal;

	public ViewFrameBlock() {
		hookListeners();
	}

	/** Hooks the listeners of the block; none by default. */
	protected void hookListeners() {
	}

	/** @return a new, empty frame */
	public ViewFrame createFrame() {
		return new ViewFrame();
	}

	/** @return the frames in their order */
	public List<ViewFrame> getFrames() {
		List<ViewFrame> frames = new ArrayList<>();
		for (Figure child : children)
			if (child instanceof ViewFrame)
				frames.add((ViewFrame) child);
		return frames;
	}

	/** Shows the view in a new tab of the first frame, which is created if there is none. */
	public void addView(IViewArea view) {
		if (getFrames().isEmpty())
			add(createFrame());
		getFrames().get(0).addView(view);
	}

	/** @return the tabs of all frames */
	public Set<ViewTab> getAllViewTabs() {
		Set<ViewTab> tabs = new LinkedHashSet<>();
		for (ViewFrame frame : getFrames())
			tabs.addAll(frame.getTabs());
		return tabs;
	}

	/** @return a new tab for the view */
	public ViewTab getNewTab(IViewArea view, boolean temp) {
		return new ViewTab(view, temp);
	}

	/** @return whether a tab dragged here may be shown in this block */
	public boolean acceptsTab(ViewTab tab) {
		return true;
	}

	@Override
	protected void layout() {
		List<ViewFrame> frames = getFrames();
		int n = frames.size();
		for (int i = 0; i < n; i++) {
			if (horizontal)
				frames.get(i).setBounds(bounds.width * i / n, 0, bounds.width * (i + 1) / n - bounds.width * i / n, bounds.height);
			else
				frames.get(i).setBounds(0, bounds.height * i / n, bounds.width, bounds.height * (i + 1) / n - bounds.height * i / n);
		}
	}
}
