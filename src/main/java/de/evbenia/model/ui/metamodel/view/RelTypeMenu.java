package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.animation.StretchAnimation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;

/**
 * A menu that enables the selection of one of the three relation endpoint types.
 *
 */
public class RelTypeMenu extends StretchingPopupFigure {

	/**
	 * Creates a new menu to edit a given relationship.
	 * 
	 * @param typeFigure the image to display that indicates the type of the edited relationship at the side
	 *            that this menu will be linked to.
	 */
	public RelTypeMenu(SwitchableImageFigure typeFigure) {
		// The three entries are added in index order 0 to 2, each with the matching image of the
		// given figure.
		addMenuEntry(new ImageFigure(typeFigure.getImage(0)), RelationEndFigure.targetTypeKeys[0],
				RelationEndFigure.targetTypeNames[0]);
		addMenuEntry(new ImageFigure(typeFigure.getImage(1)), RelationEndFigure.targetTypeKeys[1],
				RelationEndFigure.targetTypeNames[1]);
		addMenuEntry(new ImageFigure(typeFigure.getImage(2)), RelationEndFigure.targetTypeKeys[2],
				RelationEndFigure.targetTypeNames[2]);
		spacing = 4;
	}
	
	@Override
	protected void createContent() {
		// Only appearance is set here. The entries are added by the constructor.
		bgColor = new RGB(160, 164, 128);
		opaque = true;
	}
	
	/**
	 * Sets some fields and opens this menu at the given position.
	 * 
	 * @param owner the figure the menu is opened for
	 * @param bounds the bounds to open the menu at
	 * @param upper the number of the menu entry to which the upper end of the menu's vertical animation will point
	 */
	public void openPopup(Figure owner, Rectangle bounds, int upper) {
		if (animation == null)
			animation = new StretchAnimation(this);
		// upper must be 0 to 2. Entry 0 gives an upper end two entry heights up, and entry 2 gives
		// 0. The animation is created once and reused.
		animation.setUpper((2 - upper) * getEntryHeight());
		super.openPopup(owner, bounds);
	}

}
