/* Stand-in for the platform library's RootPane: the root figure of a workbench window. */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;

/**
 * Root of the figure tree of a window; it covers the client area and its layout is the
 * window's {@link WorkbenchWindow#layout()}. Popups are added to it last, above the content.
 */
public class RootPane extends Figure {
	public final WorkbenchWindow window;

	public RootPane(WorkbenchWindow window) {
		this.window = window;
		opaque = true;
	}

	protected void layout() {
		window.layout();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return window.getPreferredClientSize(wHint, hHint);
	}

	public void repaint() {
		window.repaint();
	}
}
