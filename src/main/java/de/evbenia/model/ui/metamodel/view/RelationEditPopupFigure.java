/*
 * Lets the user edit a meta model relation in a popup that shows the relation's member pairs in a
 * tree table. startEditing builds the table model on its first call: it wraps the relation facade
 * in a composite facade if needed, sets the connector's viewing direction from the relation
 * figure, installs the template factory and listeners, and only then initializes the table. Later
 * calls only refresh the existing connector and the labels. Layout and preferred size share the
 * same margins and gaps, so the preferred size also serves as the resize minimum. Closing
 * consolidates the connector first.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.RelationCompositeFacade;
import de.evbenia.model.ui.metamodel.control.RelationConnector;

/**
 * A popup that enables you to edit a meta model relation.
 * 
 */
public class RelationEditPopupFigure extends ExpandingPopupFigure implements IImageNames {

	/** The associated relation figure. */
	private final RelationFigure rel;

	/** The top label, contains the title. */
	private Label titleLabel;

	/** The table listing the relation's members. */
	private TreeTable table;

	
	/**
	 * Creates a new edit popup.
	 * @param rel the relation figure to edit
	 */
	public RelationEditPopupFigure(RelationFigure rel) {
		this.rel = rel;
		isViewDependent = true;
		setLinkedFigure(rel);
	}

	@Override
	protected void createContent() {
		opaque = true;
		bgColor = TYPEEDIT_BG_COLOR;

		add(titleLabel = new Label(I18NKeys.relTitle));
		titleLabel.fgColor = CPATH_LABEL_FG;
		titleLabel.setFont(FontManager.getFont(1.1, 1));

		add(table = new TreeTable());
		table.opaque = true;
		table.bgColor = RELATION_EDIT_BG_COLOR;
		table.makeSimpleList(true);
		table.enterExitEnabled = true;

		ImageAdapter.adaptScrollbars(table.scrolledArea);

		// This runs only after the title and table exist, because refreshLabels sizes the popup
		// from their preferred sizes.
		refreshLabels();
	}

	@Override
	public void refreshLabels() {
		super.refreshLabels();
		// A changed label text can change the needed width, so the popup is resized to match it.
		setSize(getPreferredSize());
	}

	/**
	 * Applies the model and opens this popup.
	 */
	public void startEditing() {
		// The table has no connector until the first call, so the model is built only once per
		// popup.
		if (table.mgr.connector == null) {
			RelationCompositeFacade facade;
			if (rel.facade instanceof RelationCompositeFacade)
				facade = (RelationCompositeFacade) rel.facade;
			else
				facade = rel.facade.controller.wrapRelation(rel.facade);

			RelationConnector conn = facade.members;
			// The direction is stored on the connector because the cell templates read it to
			// decide which cardinality belongs to which column.
			conn.reverse = rel.isReverse();
			table.templateFactory = new RelationEditTemplateFactory(table, conn);
			hookRefreshListeners(); //must put before init, 
									//so nested modification will be listened for too
			table.init(conn);
		} else {
			((RelationCompositeFacade)rel.facade).members.refresh(rel.isReverse());
			table.refreshLabels();
		}
		Dimension size = getPreferredSize();
		// The popup is anchored at the centre of the relation figure and shifted by half its size;
		// for a 200x100 popup the offset is (-100, -50), which centres it there.
		Point loc = new Point(rel.bounds.width / 2, rel.bounds.height / 2);
		openPopup(rel, new Rectangle().setLocation(loc), new Rectangle(-size.width / 2, -size.height / 2, size));
	}

	@Override
	protected void layout() {
		int width = bounds.width - 20;
		Dimension size = titleLabel.getPreferredSize();
		Point loc = new Point(10 + (width - size.width) / 2, 10);
		titleLabel.setBounds(loc, size);

		loc = titleLabel.bounds.getBottomLeft();
		loc.x = 10;
		loc.y += 7;
		size.width = width;
		// The table gets what remains after the two 10-pixel margins, the title, the 7-pixel gaps
		// and the close image; with a height of 300, a 20-pixel title and a 16-pixel image this is
		// 300-20-20-14-16 = 230.
		size.height = bounds.height - 20 - size.height - 14
				- closeImage.bounds.height;
		table.setBounds(loc, size);

		super.layout();
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = titleLabel.getPreferredSize();
		Dimension tSize = table.getPreferredSize();
		tSize.width = Math.max(tSize.width, size.width);
		tSize.width += 20;
		// These sums mirror layout, so a popup at this size gives the table exactly its preferred
		// height.
		tSize.height += 20 + size.height + 14 + closeImage.bounds.height;

		ResizeTracker resizeTracker = getResizeTracker();
		// Storing the size as the minimum keeps the user from shrinking the popup below its
		// content.
		resizeTracker.minWidth = tSize.width;
		resizeTracker.minHeight = tSize.height;
		return tSize;
	}

	/**
	 * Updates all entries in the popup (if open).
	 */
	public void refresh() {
		if (isShowing())
			table.refresh();
	}

	@Override
	public void close() {
		((RelationConnector)table.mgr.connector).consolidate();
		super.close();
	}

	@Override
	protected void hookListeners() {
		super.hookListeners();
	}

	/**
	 * Listens to relationship modification, and lines and cell refresh in the table.
	 */
	private void hookRefreshListeners() {
		// Relation changes refresh the open table, and refreshed lines or cells resize the popup
		// to fit.
		Notifier.addListener(new Listener(table.mgr, rel.facade.controller.MODIFIED) {
			public void handleEvent(Notifier.Notification event) {
				refresh();
			}
		});
		Notifier.addListener(new Listener(table.mgr, table.mgr.LINES_AND_CELLS_REFRESHED, 1) {
			public void handleEvent(Notifier.Notification event) {
				resize();
			}
		});
	}

}
