/* Stand-in for the platform library's Rectangle: a mutable integer box with location and size. */
package de.evbenia.core.graphics;

/**
 * A box given by its top-left corner and its size. The modifying methods return this rectangle
 * for chaining; the getters of corners and sizes return new objects.
 */
public class Rectangle {

	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(int x, int y, Dimension size) {
		this(x, y, size.width, size.height);
	}

	public Rectangle(Point loc, Dimension size) {
		this(loc.x, loc.y, size.width, size.height);
	}

	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle getCopy() {
		return new Rectangle(this);
	}

	/** @return true if width or height is not positive */
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	/** @return x + width */
	public int right() {
		return x + width;
	}

	/** @return y + height */
	public int bottom() {
		return y + height;
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public Point getTopRight() {
		return new Point(right(), y);
	}

	public Point getBottomLeft() {
		return new Point(x, bottom());
	}

	public Point getBottomRight() {
		return new Point(right(), bottom());
	}

	/** @return the middle of the bottom edge */
	public Point getBottom() {
		return new Point(x + width / 2, bottom());
	}

	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	public Rectangle setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Rectangle setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	public Rectangle setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public Rectangle setSize(Dimension d) {
		return setSize(d.width, d.height);
	}

	public Rectangle setBounds(Rectangle r) {
		return setLocation(r.x, r.y).setSize(r.width, r.height);
	}

	public Rectangle translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	public Rectangle translate(Point p) {
		return translate(p.x, p.y);
	}

	public Rectangle translate(Dimension d) {
		return translate(d.width, d.height);
	}

	public Rectangle getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	/** Grows by h on the left and right and by v on the top and bottom. */
	public Rectangle expand(int h, int v) {
		x -= h;
		y -= v;
		width += 2 * h;
		height += 2 * v;
		return this;
	}

	/** Shrinks by h on the left and right and by v on the top and bottom. */
	public Rectangle shrink(int h, int v) {
		return expand(-h, -v);
	}

	/** Shrinks by d on every side. */
	public Rectangle shrink(int d) {
		return shrink(d, d);
	}

	/** Shrinks by the given margins. */
	public Rectangle shrink(Insets i) {
		x += i.left;
		y += i.top;
		width -= i.getWidth();
		height -= i.getHeight();
		return this;
	}

	/** Grows to the smallest box holding this and r (empty boxes included). */
	public Rectangle union(Rectangle r) {
		int r1 = Math.max(right(), r.right()), b1 = Math.max(bottom(), r.bottom());
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = r1 - x;
		height = b1 - y;
		return this;
	}

	/** @return true if the point lies inside (right and bottom edges excluded) */
	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < right() && py < bottom();
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	/** @return true if r lies fully inside this box */
	public boolean contains(Rectangle r) {
		return r.x >= x && r.y >= y && r.right() <= right() && r.bottom() <= bottom();
	}

	/** @return true if the two boxes overlap in an area */
	public boolean intersects(Rectangle r) {
		return r.x < right() && x < r.right() && r.y < bottom() && y < r.bottom();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rectangle))
			return false;
		Rectangle r = (Rectangle) o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return "Rectangle(" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}
