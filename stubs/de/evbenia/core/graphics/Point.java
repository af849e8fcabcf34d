/* Stand-in for the platform library's Point: a mutable integer point in figure coordinates. */
package de.evbenia.core.graphics;

/**
 * A point with integer coordinates. The modifying methods return this point for chaining.
 */
public class Point {

	/** x coordinate */
	public int x;
	/** y coordinate */
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	/** @return a new point at the same place */
	public Point getCopy() {
		return new Point(this);
	}

	/** @return this minus p, as dimension */
	public Dimension getDifference(Point p) {
		return new Dimension(x - p.x, y - p.y);
	}

	/** Mirrors this point at the origin. */
	public Point negate() {
		x = -x;
		y = -y;
		return this;
	}

	/** @return a negated copy */
	public Point getNegated() {
		return getCopy().negate();
	}

	public Point setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	public Point translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	public Point translate(Dimension d) {
		return translate(d.width, d.height);
	}

	public Point translate(Point p) {
		return translate(p.x, p.y);
	}

	/** @return a copy moved by (dx, dy) */
	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	/** @return whether the point lies at (x, y) */
	public boolean equals(int x, int y) {
		return this.x == x && this.y == y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}
}
