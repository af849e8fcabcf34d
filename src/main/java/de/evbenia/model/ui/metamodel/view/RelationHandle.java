package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.RelationFacade;

import java.util.Collection;

/**
 * Handle at the left or right edge of a {@link TypeFigure}. In edit mode a line can be dragged
 * from it; released over another type it creates a new relation between the two types.
 */
public class RelationHandle extends Figure implements IImageNames {

	/** The type the new relation starts from. */
	protected final TypeFigure type;
	/** <code>true</code> for the handle at the left edge. */
	private final boolean left;
	/** The line shown on the pane while dragging, <code>null</code> otherwise. */
	private RubberLine line;

	/**
	 * @param type	the type figure the handle belongs to
	 * @param left	<code>true</code> for the handle at the left edge
	 */
	public RelationHandle(TypeFigure type, boolean left) {
		this.type = type;
		this.left = left;
		hookListeners();
	}

	@Override
	public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
		// Outside the edit mode the events go to the type figure.
		return type.isEditEnabled() ? super.getRespondingFigure(loc, eventType, ignoredFigures) : null;
	}

	@Override
	public II18nMsg getToolTip(MouseEvent me) {
		return I18NKeys.newRelation;
	}

	/** @return the given point, in coordinates of this handle's parent, in pane coordinates */
	private Point toPane(Point p) {
		type.translateToParent(p);
		return p;
	}

	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mouseEntered(MouseEvent me) {
				setCursor(Cursor.HAND);
			}

			public void mousePressed(MouseEvent me) {
				if (me.button != 1 || !(type.parent instanceof MMElementPane))
					return;
				// The line starts at the middle of the handle's outer edge.
				Point start = toPane(new Point(left ? bounds.x : bounds.right(), bounds.y + bounds.height / 2));
				line = new RubberLine(start);
				type.parent.add(line);
				me.consume();
			}

			public void mouseDragged(MouseEvent me) {
				if (line != null)
					line.setEnd(toPane(me.getLocation()));
			}

			public void mouseReleased(MouseEvent me) {
				if (line == null)
					return;
				MMElementPane pane = (MMElementPane) type.parent;
				pane.remove(line);
				line = null;
				Point end = toPane(me.getLocation());
				for (TypeFigure target : pane.getTypeFigures()) {
					if (target != type && target.bounds.contains(end)) {
						// createNewRelation does not notify, so the new relation is announced here.
						RelationFacade rel = type.facade.createNewRelation(target.facade);
						if (rel != null)
							type.facade.controller.fireModified(rel);
						break;
					}
				}
			}
		});
	}

	/**
	 * The line from the handle to the mouse pointer while dragging. It takes no events.
	 */
	private static class RubberLine extends Figure {
		private final Point start;
		private Point end;

		RubberLine(Point start) {
			this.start = start;
			setEnd(start);
		}

		void setEnd(Point end) {
			this.end = end;
			Rectangle r = new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(start.x - end.x), Math.abs(start.y - end.y));
			setBounds(r.expand(1, 1));
		}

		@Override
		public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
			return null;
		}

		@Override
		public void paint(Graphics g) {
			g.setForeground(RELATION_LINE_COLOR);
			g.drawLine(start, end);
		}
	}
}
