/* Stand-in for the platform library's LabeledTextFigure: a translated label with a text field beside it. */
package de.evbenia.core.ui.figures.labeled;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;

/**
 * A label with an editable {@link #text} field.
 */
public class LabeledTextFigure extends LabeledAnyFigure {
	public final TextFigure text;

	public LabeledTextFigure(II18nMsg msg) {
		this(msg, "", false);
	}

	public LabeledTextFigure(II18nMsg msg, String text, boolean multiline) {
		super(msg, new TextFigure(text, multiline));
		this.text = (TextFigure) figure;
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public String getText() {
		return text.getText();
	}

	public void enableEdit() {
		text.enableEdit();
	}

	public void addEditListener(EditListener l) {
		text.addEditListener(l);
	}

	public void addTextResizeListener(Text.IResizeListener l) {
		text.addResizeListener(l);
	}
}
