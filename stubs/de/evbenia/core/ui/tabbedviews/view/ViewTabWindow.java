/* Stand-in for the platform library's ViewTabWindow: a secondary window that shows views dragged out of another. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.Set;

/**
 * A window holding only tabbed views, opened for a tab dragged out of its parent window.
 * Subclasses create {@link #viewArea} and {@link #viewHandler} in addContent.
 */
public abstract class ViewTabWindow extends WorkbenchWindow implements IViewTabWindow {

	private static int count;

	/** The block of frames, filling the window. */
	protected ViewFrameBlock viewArea;
	/** The handler moving this window's tabs. */
	protected ViewHandler viewHandler;
	/** The window this one was opened from. */
	protected final WorkbenchWindow parent;

	private final WindowKey key;

	public ViewTabWindow(WorkbenchWindow parent) {
		super(112);
		this.parent = parent;
		synchronized (ViewTabWindow.class) {
			key = new WindowKey(getClass().getSimpleName() + ++count);
		}
	}

	@Override
	public WindowKey getKey() {
		return key;
	}

	public ViewHandler getViewHandler() {
		return viewHandler;
	}

	public ViewFrameBlock getRootBlock() {
		return viewArea;
	}

	public Set<ViewTab> getAllViewTabs() {
		return viewArea.getAllViewTabs();
	}

	@Override
	protected void layout() {
		if (viewArea != null)
			viewArea.setBounds(0, 0, root.bounds.width, root.bounds.height);
	}

	/** Closes the views of the window with it. */
	@Override
	public void doClose() {
		if (viewArea != null)
			for (ViewTab tab : getAllViewTabs())
				tab.close();
		super.doClose();
	}
}
