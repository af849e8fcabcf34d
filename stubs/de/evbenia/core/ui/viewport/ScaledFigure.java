/* Stand-in for the platform library's ScaledFigure: a figure whose content is drawn zoomed. */
package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;

import java.util.Collection;

/**
 * A figure that shows its content zoomed by {@link #getScale()}. Its bounds, location included,
 * are given in its own (scaled) units: a local point p lies at <code>(p + bounds.location) * scale</code>
 * in the parent, so moving the figure by d moves it by <code>d * scale</code> on screen.
 */
public class ScaledFigure extends Figure {

	private double scale = 1;

	/** @return the own zoom times that of the scaled figures around it */
	@Override
	public double getScale() {
		// Only the zoom factors of scaled figures count; overrides of getScale in the figures
		// between them are not asked, since they may ask this figure in turn.
		double s = scale;
		for (Figure f = parent; f != null; f = f.parent)
			if (f instanceof ScaledFigure)
				s *= ((ScaledFigure) f).scale;
		return s;
	}

	/** Sets the own zoom factor. */
	public void setScale(double scale) {
		if (this.scale != scale) {
			this.scale = scale;
			invalidateTree();
			revalidate();
		}
	}

	/** @return the bounds as they lie in the parent */
	public Rectangle getParentBounds() {
		Rectangle r = new Rectangle(0, 0, bounds.width, bounds.height);
		translateToParent(r);
		return r;
	}

	@Override
	public void translateFromParent(Point p) {
		p.x = (int) Math.floor(p.x / scale) - bounds.x;
		p.y = (int) Math.floor(p.y / scale) - bounds.y;
	}

	@Override
	public void translateFromParent(Rectangle r) {
		Point p = r.getLocation();
		translateFromParent(p);
		r.setBounds(new Rectangle(p.x, p.y, (int) Math.ceil(r.width / scale), (int) Math.ceil(r.height / scale)));
	}

	@Override
	public void translateToParent(Point p) {
		p.x = (int) Math.round((p.x + bounds.x) * scale);
		p.y = (int) Math.round((p.y + bounds.y) * scale);
	}

	@Override
	public void translateToParent(Rectangle r) {
		Point p = r.getLocation();
		translateToParent(p);
		r.setBounds(new Rectangle(p.x, p.y, (int) Math.ceil(r.width * scale), (int) Math.ceil(r.height * scale)));
	}

	/** Paints the children zoomed; in zoomed units the bounds are where they lie in the parent. */
	@Override
	protected void paintChildren(Graphics g) {
		g.pushState();
		g.scale(scale);
		super.paintChildren(g);
		g.popState();
	}

	@Override
	public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
		if (!visible || !getParentBounds().contains(loc))
			return null;
		Point p = new Point(loc);
		translateFromParent(p);
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure c = children.get(i);
			Figure r = ignoredFigures == null ? c.getRespondingFigure(new Point(p), eventType) : c.getRespondingFigure(new Point(p), eventType, ignoredFigures);
			if (r != null)
				return r;
		}
		return ignoredFigures != null && ignoredFigures.contains(this) ? null : this;
	}
}
