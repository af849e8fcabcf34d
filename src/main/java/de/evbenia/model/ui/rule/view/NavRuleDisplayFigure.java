package de.evbenia.model.ui.rule.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * Layouted Figure used to display rule texts in a TreeTable or similar controls. Allows adjustment of
 * the text color via {@link #setTextColor(RGB)}, the {@link #refresh(IRuleFacade)} method sets a new text.
 */
public class NavRuleDisplayFigure extends Figure implements IImageNames {
	private Label text;
	private ImageFigure error;

	/**
	 * Creates the figure content. After invocation of this constructor
	 * use {@link #refresh(IRuleFacade)} to set the text, which also updates the error state.
	 */
	public NavRuleDisplayFigure() {
		super();
		createContent();
	}
	
	private void createContent() {
		add(text = new Label());	
		add(error = new ImageFigure(ERROR_MINI_IMG));
	}
	
	/**
	 * Sets the text color to {@code color}.
	 * 
	 * @param color
	 * 		New text color
	 */
	public void setTextColor(RGB color) {
		text.fgColor = color;
	}
	
	@Override
	protected void layout() {
		// The text starts after the error icon only while the icon is shown, and it is offered the
		// remaining width. For example, a 200 wide figure with a 16 wide icon leaves 184 for the
		// text.
		int errorOffset = error.visible ? error.bounds.width : 0;
		text.setBounds(errorOffset, 0,
				  text.getPreferredSize(bounds.width - errorOffset, -1));
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// The width hint is reduced by the icon width before the label is asked, then the icon
		// width is added back. The reported size therefore includes the icon.
		int errorOffset = error.visible ? error.bounds.width : 0;
		Dimension size = text.getPreferredSize(wHint - errorOffset, hHint);
		size.width += errorOffset;
		return size;
	}
	
	public void refresh(IRuleFacade facade) {
		if (facade != null) {
			text.setText(facade.getText());
			error.setVisible(facade.hasErrors());
		} else {
			// Without a facade the figure shows an empty text and no error icon.
			text.setText("");
			error.setVisible(false);
		}
	}
}
