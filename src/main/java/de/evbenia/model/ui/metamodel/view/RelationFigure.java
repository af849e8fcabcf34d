package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.facades.IFacade;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.graphics.Straight;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.RelationCompositeFacade;
import de.evbenia.model.ui.metamodel.control.RelationFacade;

/**
 * Graphical representation of one {@link RelationFacade} on the {@link MMElementPane}: the line
 * between the two type figures of its ends, with the name and the cardinality of each end written
 * at the end it points to.
 */
public class RelationFigure extends Figure implements IImageNames, IFacade<RelationFacade> {
	/** Distance in pixels within which the mouse hits the line. */
	private static final int HIT_DISTANCE = 4;
	/** Room around the line for the names and end figures. */
	private static final int MARGIN = 40;
	/** Distance of a name from the end of the line, along the line. */
	private static final int NAME_OFFSET = 22;

	/** The relation shown; <code>null</code> for figures whose ends are set directly. */
	public final RelationFacade facade;
	/** The type figures at the first and the second end of the relation. */
	public TypeFigure end1, end2;
	/** The visible line from the border of end1 to the border of end2, in pane coordinates. */
	public Straight straight;

	/** The cardinality figures at the first and the second end. */
	private final RelationEndFigure endFig1, endFig2;
	/** The type figures whose moves this figure follows. */
	private TypeFigure hooked1, hooked2;
	/** Popup-editor for this figure. */
	private RelationEditPopupFigure editFigure;

	private final IFigureMoveListener moveListener = reference -> updatePosition();

	/**
	 * Creates a new {@link RelationFigure}; its ends are looked up on the pane it is added to.
	 *
	 * @param facade	The relation facade represented by this figure.
	 */
	public RelationFigure(RelationFacade facade) {
		this.facade = facade;
		add(endFig1 = new RelationEndFigure(this, false));
		add(endFig2 = new RelationEndFigure(this, true));
		hookListeners();
		fillContextMenu();
	}

	/** {@inheritDoc} */
	@Override
	public RelationFacade getElement() {
		return facade;
	}

	/**
	 * Checks whether the first end lies right of the second one, so that the relation is seen
	 * from its second end.
	 *
	 * @return <code>true</code> if end1 is the right one
	 */
	public boolean isReverse() {
		return end1.getRelRefPoint().x > end2.getRelRefPoint().x;
	}

	/** Counts this relation at both of its type figures. */
	public void setRelationCounts() {
		end1.relationCount++;
		end2.relationCount++;
	}

	/**
	 * Looks up the end figures of the facade on the pane, follows their moves and places the line
	 * between them.
	 */
	public void updatePosition() {
		if (facade != null && parent instanceof MMElementPane) {
			MMElementPane pane = (MMElementPane) parent;
			end1 = pane.findType(facade.end1);
			end2 = pane.findType(facade.end2);
			if (end1 != hooked1 || end2 != hooked2) {
				unhook();
				if (end1 != null && end2 != null) {
					hooked1 = end1;
					hooked2 = end2;
					end1.addFigureMoveListener(moveListener);
					end2.addFigureMoveListener(moveListener);
					setRelationCounts();
				}
			}
		}
		if (end1 == null || end2 == null)
			return;
		Point a = end1.getRelRefPoint(), b = end2.getRelRefPoint();
		if (end1 == end2) {
			// A relation of a type to itself is a loop over the type's top right corner.
			straight = new Straight(a, a);
			setBounds(new Rectangle(end1.bounds.right() - 30, end1.bounds.y - 30, 60, 60));
		} else {
			straight = new Straight(a, b);
			straight.cutFromBegin(end1.bounds.getSize());
			straight.cutFromEnd(end2.bounds.getSize());
			Rectangle r = new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
			setBounds(r.expand(MARGIN, MARGIN));
		}
		layout();
		repaint();
	}

	/** Places the end figures at the ends of the line. */
	protected void layout() {
		if (straight == null)
			return;
		placeEnd(endFig1, end1 == end2 ? new Point(bounds.width / 2, bounds.height) : getPoint(0));
		placeEnd(endFig2, end1 == end2 ? new Point(0, bounds.height / 2) : getPoint(straight.direction.length));
	}

	private void placeEnd(RelationEndFigure end, Point center) {
		end.refresh();
		Rectangle r = new Rectangle(center, end.getPreferredSize());
		end.setBounds(r.translate(-r.width / 2, -r.height / 2));
	}

	/**
	 * Returns the point on the line at the given distance from its start, in local coordinates.
	 */
	private Point getPoint(double dist) {
		double angle = straight.direction.angle;
		return new Point((int) Math.round(straight.x + dist * Math.cos(angle)) - bounds.x,
				(int) Math.round(straight.y + dist * Math.sin(angle)) - bounds.y);
	}

	/** Stops following the end figures. */
	private void unhook() {
		if (hooked1 != null) {
			hooked1.removeFigureMoveListener(moveListener);
			hooked2.removeFigureMoveListener(moveListener);
			hooked1.relationCount--;
			hooked2.relationCount--;
			hooked1 = hooked2 = null;
		}
	}

	/**
	 * Removes this figure from its pane. An open popup stays: closing it consolidates its
	 * relations, which replaces this figure.
	 */
	public void dispose() {
		unhook();
		if (parent != null)
			parent.remove(this);
	}

	@Override
	public void paint(Graphics g) {
		if (straight == null)
			return;
		g.pushState();
		g.setForeground(RELATION_LINE_COLOR);
		g.translate(bounds.x, bounds.y);
		if (end1 == end2) {
			g.drawOval(new Rectangle(10, 10, bounds.width - 20, bounds.height - 20));
			g.drawText(facade != null ? facade.getName(true) : "", bounds.width / 2 + 4, 0);
		} else {
			Point p1 = getPoint(0), p2 = getPoint(straight.direction.length);
			g.drawLine(p1, p2);
			if (facade != null) {
				drawName(g, facade.getName(true), getPoint(NAME_OFFSET), 1);
				drawName(g, facade.getName(false), getPoint(straight.direction.length - NAME_OFFSET), -1);
			}
		}
		g.popState();
		paintChildren(g);
	}

	/**
	 * Writes the name beside the line at p, running away from its end's type (1 for the line's
	 * start, -1 for its end): on the side the line heads to, above a line that goes down from there
	 * and below one that goes up, so neither the line nor the type covers it.
	 */
	private void drawName(Graphics g, String name, Point p, int away) {
		if (name.isEmpty())
			return;
		double angle = straight.direction.angle;
		Dimension size = g.getTextExtent(name);
		g.drawText(name, away * Math.cos(angle) >= 0 ? p.x + 6 : p.x - size.width - 6,
				away * Math.sin(angle) > 0 ? p.y - size.height - 2 : p.y + 2);
	}

	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		Figure target = super.getRespondingFigure(loc, eventType);
		if (target != this)
			return target;
		// The figure itself takes only events on its line.
		Point p = new Point(loc);
		translateFromParent(p);
		if (end1 == end2)
			return Math.abs(Math.hypot(p.x - bounds.width / 2, p.y - bounds.height / 2) - (bounds.width - 20) / 2) <= HIT_DISTANCE ? this : null;
		Point a = getPoint(0), b = getPoint(straight.direction.length);
		return java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= HIT_DISTANCE ? this : null;
	}

	/**
	 * Shows the relation's edit popup, creating it on first use.
	 */
	protected void showEditPopup() {
		RelationFigure fig = this;
		// Wrapping a plain relation into a composite replaces its figure on the pane at once, so
		// the popup opens on the figure of the composite, placed first.
		if (!(facade instanceof RelationCompositeFacade) && parent instanceof MMElementPane) {
			MMElementPane pane = (MMElementPane) parent;
			RelationCompositeFacade composite = facade.controller.wrapRelation(facade);
			for (RelationFigure f : pane.getRelationFigures())
				if (f.facade == composite)
					(fig = f).updatePosition();
		}
		if (fig.editFigure == null)
			fig.editFigure = new RelationEditPopupFigure(fig);
		if (!fig.editFigure.isShowing())
			fig.editFigure.startEditing();
	}

	/**
	 * Hooks the listeners for this figure.
	 */
	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			public boolean mouseDoubleClicked(MouseEvent me) {
				if (facade != null && facade.isEditEnabled()) {
					showEditPopup();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Fills the context menu.
	 */
	private void fillContextMenu() {
		// hasEntries hides the menu outside edit mode. The entries are built on the first request
		// and cached.
		menuEntries = new MenuElementContainer(new IActivityProvider() {
			private MenuElementContainer menu;
			public boolean hasEntries(ActivityContext context) {
				return facade != null && facade.isEditEnabled();
			}
			public MenuElementContainer getEntries(ActivityContext context) {
				if (menu == null) {
					menu = new MenuElementContainer();
					Activity icon = new Activity(I18NKeys.openNamedRelation) {
						public void run() {
							showEditPopup();
						}
					};
					icon.image = NAMED_RELATION_ICON_IMG;
					menu.addElement(icon);
					icon = new Activity(I18NKeys.deleteRelation) {
						public void run() {
							facade.delete();
						}
					};
					icon.image = RELATION_DELETE_ICON_IMG;
					menu.addElement(icon);
				}
				return menu;
			}
		});
	}

	@Override
	public String toString() {
		return "RelationFigure " + end1 + " - " + end2;
	}
}
