/* Stand-in for the platform library's BaseCellTemplateFigure: the base figure of a tree table cell template. */
package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Cell template figure: fills its bounds with the background colour of its cell and passes the
 * mouse events it gets on to its table (before the listeners of subclasses).
 */
public class BaseCellTemplateFigure extends Figure implements ICellTemplate {
	/** Table of the template. */
	protected final TreeTable table;
	/** Shown cell, {@code null} before {@link #setCell(TreeCell, Rectangle)}. */
	protected TreeCell cell;

	public BaseCellTemplateFigure(TreeTable table) {
		this.table = table;
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				table.handleMouse(MouseEvent.PRESSED, me);
			}

			public void mouseReleased(MouseEvent me) {
				table.handleMouse(MouseEvent.RELEASED, me);
			}

			public void mouseDragged(MouseEvent me) {
				table.handleMouse(MouseEvent.DRAGGED, me);
			}

			public void mouseMoved(MouseEvent me) {
				table.handleMouse(MouseEvent.MOVED, me);
			}
		});
	}

	/** Lays the template out again only if cell or bounds changed. */
	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		if (cell != this.cell || !bounds.equals(this.bounds)) {
			this.cell = cell;
			setBounds(bounds);
			invalidate();
		}
	}

	@Override
	public int getRequiredWidth() {
		return getPreferredSize().width;
	}

	@Override
	public int getRequiredHeight() {
		return getPreferredSize().height;
	}

	@Override
	public Figure findMouseDoubleClickTarget(Point pt) {
		return null;
	}

	@Override
	public Figure findMouseReleaseTarget(Point pt) {
		return null;
	}

	@Override
	public void paint(Graphics g) {
		if (cell != null && cell.bgColor != null) {
			g.setBackground(cell.bgColor);
			g.fillRectangle(bounds);
		}
		super.paint(g);
	}
}
