/* Stand-in for the platform library's TextFigure: a one or multi line text field figure. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.text.Text;

/**
 * A text field in a white box with a border; clicking it starts editing.
 */
public class TextFigure extends Text {
	public TextFigure(String text, boolean multiline) {
		super(text, multiline);
		addFrame(new TextFieldFrame());
	}
}
