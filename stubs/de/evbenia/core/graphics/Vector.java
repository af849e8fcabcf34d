/* Stand-in for the platform library's Vector: a plane vector in polar form (angle, length). */
package de.evbenia.core.graphics;

/**
 * A vector from a start to an end point, kept as angle (radians, counter-clockwise from the x
 * axis, y pointing up) and length. Callers pass y values already negated.
 */
public class Vector {

	/** angle in radians, in (-PI, PI] after construction */
	public double angle;
	/** length of the vector */
	public double length;

	/** Vector from (x1, y1) to (x2, y2). */
	public Vector(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		angle = Math.atan2(dy, dx);
		length = Math.sqrt(dx * dx + dy * dy);
	}

	/** Turns the vector by alpha radians. */
	public void rotate(double alpha) {
		angle += alpha;
	}

	/** @return x component */
	public double dx() {
		return length * Math.cos(angle);
	}

	/** @return y component (y up) */
	public double dy() {
		return length * Math.sin(angle);
	}

	/** @return the x of the end point when the vector starts at x0 */
	public int getX(int x0) {
		return (int) Math.round(x0 + dx());
	}

	/**
	 * @return the y of the end point when the vector starts at y0, with the y axis pointing down
	 *         again (the inverse of the negation done by the caller)
	 */
	public int getY(int y0) {
		return (int) Math.round(y0 - dy());
	}
}
