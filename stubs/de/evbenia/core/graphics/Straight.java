/* Stand-in for the platform library's Straight: a line segment from a start point along a direction. */
package de.evbenia.core.graphics;

/**
 * A line segment given by its start point and its direction vector (whose length is the segment
 * length).
 */
public class Straight {

	/** start point */
	public double x, y;
	/** direction from the start to the end point */
	public Vector direction;

	/** Segment from a to b. */
	public Straight(Point a, Point b) {
		x = a.x;
		y = a.y;
		direction = new Vector(a.x, a.y, b.x, b.y);
	}

	/** Part of the segment that lies in a box of the given size centred on its start point. */
	private double inBox(Dimension size) {
		double dx = Math.abs(Math.cos(direction.angle)), dy = Math.abs(Math.sin(direction.angle));
		double t = Double.MAX_VALUE;
		if (dx > 1e-9)
			t = size.width / 2d / dx;
		if (dy > 1e-9)
			t = Math.min(t, size.height / 2d / dy);
		return Math.min(t, direction.length);
	}

	/** Removes the start part that lies within a box of the given size centred on the start. */
	public void cutFromBegin(Dimension size) {
		double cut = inBox(size);
		x += cut * Math.cos(direction.angle);
		y += cut * Math.sin(direction.angle);
		direction.length -= cut;
	}

	/** Removes the end part that lies within a box of the given size centred on the end. */
	public void cutFromEnd(Dimension size) {
		direction.length -= inBox(size);
		if (direction.length < 0)
			direction.length = 0;
	}

	/**
	 * @param onlyInner true: only a crossing strictly inside both segments counts, so segments
	 *                  that merely touch (e.g. share an end point) do not intersect
	 * @return whether the two segments cross
	 */
	public boolean intersects(Straight s, boolean onlyInner) {
		double dx1 = direction.dx(), dy1 = direction.dy(), dx2 = s.direction.dx(), dy2 = s.direction.dy();
		double den = dx1 * dy2 - dy1 * dx2;
		if (Math.abs(den) < 1e-9)
			return false; // parallel
		double ex = s.x - x, ey = s.y - y;
		double t = (ex * dy2 - ey * dx2) / den, u = (ex * dy1 - ey * dx1) / den;
		double eps = onlyInner ? 1e-6 : -1e-6;
		return t > eps && t < 1 - eps && u > eps && u < 1 - eps;
	}
}
