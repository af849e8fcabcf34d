package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.RelationFacade;

/**
 * The cardinality sign at one end of a {@link RelationFigure}. In edit mode a press on it opens a
 * {@link RelTypeMenu} to choose the cardinality of that end.
 */
public class RelationEndFigure extends SwitchableImageFigure implements IImageNames {
	/** The cardinalities offered by the menu, in the order of the images. */
	public static final Integer[] targetTypeKeys = { RelationFacade.TO_MANY, RelationFacade.TO_ONE, RelationFacade.NONE };
	/** The tooltips of the menu entries, in the order of the images. */
	public static final II18nMsg[] targetTypeNames = { I18NKeys.toMany, I18NKeys.toOne, I18NKeys.toNone };

	/** The relation figure this end belongs to. */
	private final RelationFigure rel;
	/** <code>true</code> for the end at the second type, whose cardinality has index 1. */
	private final boolean second;
	/** The menu to choose the cardinality, created on first use. */
	private RelTypeMenu menu;

	/**
	 * Creates the sign for one end of the relation.
	 *
	 * @param rel		the relation figure
	 * @param second	<code>true</code> for the end at end2
	 */
	RelationEndFigure(RelationFigure rel, boolean second) {
		super(new String[] { RELATION_ARROW_TOMANY_IMG, RELATION_ARROW_TOONE_IMG, RELATION_ARROW_NONE_IMG });
		this.rel = rel;
		this.second = second;
		hookListeners();
	}

	/** Shows the current cardinality of this end: image index 0 for to-many, 2 for none. */
	void refresh() {
		if (rel.facade != null)
			setActiveImage(2 - rel.facade.getCardinality(second));
	}

	@Override
	public II18nMsg getToolTip(MouseEvent me) {
		return rel.facade != null ? targetTypeNames[2 - rel.facade.getCardinality(second)] : null;
	}

	private void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (me.button != 1 || rel.facade == null || !rel.facade.isEditEnabled())
					return;
				if (menu == null) {
					menu = new RelTypeMenu(RelationEndFigure.this);
					menu.addSelectionListener(new StretchingPopupFigure.ISelectionListener() {
						public void selected(Object returnKey) {
							rel.facade.setCardinality(second ? 1 : 0, (Integer) returnKey);
						}
					});
				}
				Point loc = bounds.getLocation();
				translateToRoot(loc);
				menu.openPopup(RelationEndFigure.this, new Rectangle(loc, bounds.getSize()), rel.facade.getCardinality(second));
				me.consume();
			}
		});
	}
}
