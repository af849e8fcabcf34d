/* Stand-in for the platform library's TextEditorPopup: a popup text field that edits a value in place. */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

/**
 * A popup holding a text field over a figure. Applying or cancelling the text closes it; so does
 * losing the focus, which applies the text (see {@link #handleTextFocusLost(FocusEvent)}).
 */
public class TextEditorPopup extends PopupFigure {
	protected final Text text;

	public TextEditorPopup() {
		add(text = createText());
		text.addFrame(new TextFieldFrame());
		text.bgColor = new RGB(255, 255, 255);
		text.focusLostHandler = this::handleTextFocusLost;
		text.addEditListener(new EditListener() {
			public boolean applyEditorValue() {
				close();
				return true;
			}

			public void cancelEditing() {
				close();
			}
		});
	}

	/** @return the text field of the popup */
	protected Text createText() {
		return new Text(false);
	}

	/**
	 * Opens the popup over the area of the parent and starts editing the value.
	 *
	 * @param bounds the area to cover, in local coordinates of the parent
	 * @param me the event that started editing
	 */
	public void startEditing(Figure parent, String value, Rectangle bounds, MouseEvent me) {
		Rectangle r = bounds.getCopy();
		parent.translateToParent(r);
		parent.translateToRoot(r);
		text.setText(value);
		Dimension d = text.getPreferredSize();
		openPopup(parent, new Rectangle(r.x, r.y, Math.max(r.width, d.width), Math.max(r.height, d.height)));
		text.enableEdit();
	}

	/** Applies the text unless the focus went to the popup itself. */
	protected void handleTextFocusLost(FocusEvent fe) {
		if (fe.gainer != this)
			text.applyEditorValue();
	}

	protected void layout() {
		text.setBounds(0, 0, bounds.width, bounds.height);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return text.getPreferredSize(wHint, hHint);
	}

	public void close() {
		super.close();
		text.editing = false;
	}
}
