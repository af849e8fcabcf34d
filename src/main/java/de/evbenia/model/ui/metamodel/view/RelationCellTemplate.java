package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.BaseCellTemplateFigure;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.RelationConnector;
import de.evbenia.model.ui.metamodel.control.RelationFacade;

/**
 * The figure that displays a single side of a relation in the relation's
 * editing popup.
 * 
 */
public class RelationCellTemplate extends BaseCellTemplateFigure implements IImageNames {

	/** The displayed text. */
	protected Label text;

	/** The displayed cardinality image. */
	private SwitchableImageFigure cardinality;

	/** The popup to pick a relation end type (to modify the cardinality) from. */
	private RelTypeMenu menu;

	/** Whether we represent the left or right column. */
	private final boolean left;

	/**
	 * Whether this relation is viewed from there.<br>
	 * See {@link RelationConnector#reverse}.
	 */
	private boolean reverse;

	/**
	 * Creates a new cell template to display one side of the specified table.
	 * 
	 * @param table the table
	 * @param left whether we display the left or right column
	 */
	public RelationCellTemplate(TreeTable table, boolean left) {
		super(table);
		this.left = left;

		add(text = new Label());
		// A cardinality c shows image 2 - c, so 0 shows "none" and 2 shows a to-many image. The
		// left column uses its own to-many image.
		add(cardinality = new SwitchableImageFigure(new String[] {left ? "tomany_left" : "tomany", "toone", "none"}));
		cardinality.setCursor(Cursor.HAND);
		// The menu is built from these images, so its entries match what the cell shows.
		menu = new RelTypeMenu(cardinality);
		menu.direction = 5;

		hookListeners();
	}

	@Override
	protected void layout() {
		// Nothing is laid out until the template has a cell with a column.
		if (cell == null)
			return;
		TreeColumn column = cell.getColumn();
		if (column == null)
			return;

		text.setText(cell.getText());
		Dimension lSize = text.getPreferredSize();
		// The viewpoint is read again on every layout, so a changed reverse flag shows on the next
		// layout.
		reverse = ((RelationConnector)table.mgr.connector).reverse;
		RelationFacade facade = (RelationFacade) cell.line.data.getData();
		// The cardinality image is shown only when the relation has an end1.
		boolean vis = facade != null && facade.end1 != null;
		cardinality.setVisible(vis);
		if (left) {
			// Left column: image first, then the text 4 pixels to its right.
			Point loc = new Point(3, 2);
			if (vis) {
				// left arrow at left, right arrow at right (constant)
				cardinality.setActiveImage(2 - facade.getCardinality(reverse));
				cardinality.setLocation(loc);
				loc = new Point(cardinality.bounds.right() + 4, 4);
			}
			text.setBounds(loc, lSize);
		}
		else {
			Point loc = null;
			if (vis) {
				// position Cardinality conform to the probability that
				// a text can also be oriented on the right side
				loc = new Point(bounds.width - cardinality.bounds.width - 5, 2);
				// in this case: the cardinality representation
				// must alway be analyzed in the left/right direction
				cardinality.setActiveImage(2 - facade.getCardinality(!reverse));
				cardinality.setLocation(loc);
				loc = new Point(cardinality.bounds.x - 4 - lSize.width, 4);
			} else
				// position text conform to the probability that a text is orientated on left side
				loc = new Point(3, 2);
			text.setBounds(loc, lSize);
		}
	}
	
	public int getRequiredWidth() {
		if (cell == null)
			return 0;
		// Sets the label text as a side effect.
		int width = 16;// computed from the pictures
		text.setText(cell.getText());
		return width + text.getPreferredSize().width + cardinality.bounds.width;
	}
	
	public int getRequiredHeight() {
		text.setText(cell == null ? "" : cell.getText());
		// The text height plus 4 above and 5 below.
		return text.getPreferredSize().height + 4 + 5;
	}

	/**
	 * Returns the indent of the associated {@link FreeTextEditorTemplate}.
	 * 
	 * @return the indent of itself
	 * 
	 * @see RelationEditTemplateFactory#createEditorTemplates()
	 */
	int getTextIndent() {
		// The editor templates use this indent to keep the edited text clear of the image in the
		// left column.
		return 3 + (cardinality.visible ? cardinality.getPreferredSize().width  : 0);
	}

	@Override
	protected void paintForeground(Graphics g) {
		g.pushState();
		g.popState();
	}

	public Figure findMouseReleaseTarget(Point pt) {
		// pt must be in parent coordinates. It is changed in place.
		translateFromParent(pt);
		if (cardinality.isShowing() && cardinality.bounds.contains(pt))
			return cardinality;
		else
			return null;
	}

	public Figure findMouseDoubleClickTarget(Point pt) {
		if (!cardinality.visible)
			return null;
		translateFromParent(pt);
		// The hit area extends outward. In the left column it is anything up to the image's right
		// edge, and in the right column anything from its left edge.
		return left ? (pt.x > cardinality.bounds.right() ? null : cardinality) : (pt.x < cardinality.bounds.x ? null : cardinality); 
	}

	/**
	 * Adds our listeners.
	 */
	private void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				Point loc = me.getLocation();
				translateFromParent(loc);
				if (me.button == 1 && cardinality.visible && cardinality.bounds.contains(loc)) {
					// compute right location for start of the requested Cardinality menu
					loc = cardinality.bounds.getLocation();// always the location on the left
					translateToParent(loc);
					translateToRoot(loc);

					menu.addSelectionListener(selListener);
					RelationFacade facade = (RelationFacade) cell.line.data.getData();
					menu.openPopup(RelationCellTemplate.this, new Rectangle(loc, cardinality.bounds.getSize()),
							// if this relation is viewed from the right side, then "left" and "right" in the
							// animation direction must be handled accordingly the left/right orientation 
							// of the Cardinality in relation to the viewpoint
							// (so in this case: from the outside through the event:
							// if the left is pressed, then the point of view must be right)
							facade.getCardinality((left && reverse) || (!left && !reverse))
							);
					me.consume();
				}
			}
		});

	}
	
	private StretchingPopupFigure.ISelectionListener selListener = new StretchingPopupFigure.ISelectionListener() {
		public void selected(Object returnKey) {
			// if this relation is viewed from the right side, then "left" and "right" in the animation must
			// be handled accordingly the left/right orientation of the Cardinality in relation to the viewpoint:
			// (so in this case: from the outside through the event:
			// if the left is pressed, then the point of view must be right)
			// -> corresponds to index to be addressed for the really selected Cardinality
			int index = left ? !reverse ? 0 : 1 : reverse ? 0 : 1;
			((RelationFacade) cell.line.data.getData()).setCardinality(index, (Integer) returnKey);
		}
	};

}
