package de.evbenia.model.ui.rule.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * A TreeCell template to display rule texts, the template shows an additional error icon
 * if the rule is erroneous.
 */
public class NavRuleTextCellTemplate extends DefaultTextCellTemplate implements IImageNames {
	private ImageFigure error;
	private IRuleFacade facade;
	
	/**
	 * Constructor taking all relevant information for the initial creation of the cell.
	 * After invocation of this constructor use {@link #setCell(TreeCell, Rectangle)} to
	 * connect the template to a cell.
	 * 
	 * @param table 
	 * 		TreeTable instance to which this template is attached
	 */
	public NavRuleTextCellTemplate(TreeTable table) {
		super(table);
	}
	
	/**
	 * The default content is replaced by a label plus an error icon, and the template is marked
	 * opaque.
	 */
	protected void createContent() {
		opaque = true;
		add(text = new Label());	
		add(error = new ImageFigure(ERROR_MINI_IMG));
	}
	
	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		// Cell data is preferred, and line data is the fallback. A non-facade value keeps the
		// facade unchanged.
		Object data = cell.data != null ? cell.data.getData() : null;
		if (data == null) {
			data = cell.line.data.getData();
		}
		if (data instanceof IRuleFacade) {
			facade = ((IRuleFacade) data);
		}
		super.setCell(cell, bounds);
	}
	
	@Override
	protected void alignTextLocation(Point loc, boolean showExpandState) {
		super.alignTextLocation(loc, showExpandState);
		// The icon is never shown on the new-entry line or when no facade is set.
		error.setVisible(!cell.line.isNewLine && facade != null && facade.hasErrors());
		int errorOffset = error.visible ? error.bounds.width : 0;
		if (error.visible) {
			error.setLocation(loc);
			// The text is moved right by the icon width plus a 5 pixel gap. For example, a 16 wide
			// icon at x=2 puts the text at x=23.
			loc.x += errorOffset + 5;
		}
	}
	
	@Override
	public int getRequiredWidth() {
		setCellText();
		// The 17 extra pixels are added even when no error icon is shown.
		return psize.width + 7 + 10; // icon-size + offset
	}
	
	@Override
	public int getRequiredHeight() {
		setCellText();
		return psize.height + 8;
	}
	
	@Override
	public Figure findMouseDoubleClickTarget(Point pt) {
		// Returning null keeps double-clicks and releases from targeting this template's figures.
		return null;
	}
	
	@Override
	public Figure findMouseReleaseTarget(Point pt) {
		return null;
	}
}
