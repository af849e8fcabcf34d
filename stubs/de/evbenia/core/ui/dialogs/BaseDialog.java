/* Stand-in for the platform library's BaseDialog: a window with content above a bar of buttons. */
package de.evbenia.core.ui.dialogs;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * A dialog: subclasses add their content with {@link #addDialogContent()} and their buttons to
 * {@link #buttonBar}, which sits at the bottom right. The OK button calls
 * {@link #okButtonPressed()}, which closes the dialog by default.
 */
public abstract class BaseDialog extends WorkbenchWindow {
	private static final int MARGIN = 10;

	public final FigureBar buttonBar = new FigureBar(0, MARGIN, true);
	protected Button okButton;

	public BaseDialog(int style) {
		super(style);
	}

	/** @return a key of the dialog's class */
	public WindowKey getKey() {
		return new WindowKey(getClass().getSimpleName());
	}

	/** Adds the content figures to root. */
	protected abstract void addDialogContent();

	protected void addContent() {
		addDialogContent();
		root.add(buttonBar);
	}

	/** @return a new OK button with the caption; it calls {@link #okButtonPressed()} */
	protected Button createOKButton(II18nMsg msg) {
		okButton = new Button(msg);
		okButton.addListener(this::okButtonPressed);
		return okButton;
	}

	protected void okButtonPressed() {
		close();
	}

	public void close() {
		closeWithNotify();
	}

	protected void layout() {
		Dimension d = buttonBar.getPreferredSize();
		buttonBar.setBounds(root.bounds.width - d.width - MARGIN, root.bounds.height - d.height - MARGIN, d);
	}

	/** @return the size of the content above the button bar: by default the extent of the content figures */
	protected Dimension getPreferredFigurebarSize(int wHint, int hHint) {
		Dimension d = new Dimension();
		for (Figure c : root.children) {
			if (c != buttonBar) {
				Dimension p = c.getPreferredSize();
				d.width = Math.max(d.width, c.bounds.x + p.width + MARGIN);
				d.height = Math.max(d.height, c.bounds.y + p.height + MARGIN);
			}
		}
		return d;
	}

	public Dimension getPreferredClientSize(int wHint, int hHint) {
		Dimension d = getPreferredFigurebarSize(wHint, hHint);
		Dimension b = buttonBar.getPreferredSize();
		return new Dimension(Math.max(d.width, b.width + 2 * MARGIN), d.height + b.height + 2 * MARGIN);
	}
}
