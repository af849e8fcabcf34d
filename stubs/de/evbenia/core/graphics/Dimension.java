/* Stand-in for the platform library's Dimension: a mutable integer width and height. */
package de.evbenia.core.graphics;

/**
 * A size with integer width and height. The modifying methods return this dimension for chaining.
 */
public class Dimension {

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public Dimension getCopy() {
		return new Dimension(this);
	}

	/** @return true if width or height is not positive */
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	/** Adds dw to the width and dh to the height. */
	public Dimension expand(int dw, int dh) {
		width += dw;
		height += dh;
		return this;
	}

	public Dimension expand(Dimension d) {
		return expand(d.width, d.height);
	}

	/** Grows by the total horizontal and vertical insets. */
	public Dimension expand(Insets i) {
		return expand(i.getWidth(), i.getHeight());
	}

	public Dimension getExpanded(int dw, int dh) {
		return getCopy().expand(dw, dh);
	}

	/** Subtracts dw from the width and dh from the height. */
	public Dimension shrink(int dw, int dh) {
		return expand(-dw, -dh);
	}

	public Dimension negate() {
		width = -width;
		height = -height;
		return this;
	}

	public Dimension getNegated() {
		return getCopy().negate();
	}

	/** Multiplies both values by factor (truncating). */
	public Dimension scale(double factor) {
		width = (int) (width * factor);
		height = (int) (height * factor);
		return this;
	}

	public Dimension getScaled(double factor) {
		return getCopy().scale(factor);
	}

	/** Takes the larger width and the larger height of this and d. */
	public Dimension union(Dimension d) {
		width = Math.max(width, d.width);
		height = Math.max(height, d.height);
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return "Dimension(" + width + ", " + height + ")";
	}
}
