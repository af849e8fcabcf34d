/* Stand-in for the platform library's Insets: margins on the four sides of a box. */
package de.evbenia.core.graphics;

/**
 * Margins on the four sides of a rectangle.
 */
public class Insets {

	public int top, left, bottom, right;

	public Insets() {
	}

	/** Same margin on all sides. */
	public Insets(int all) {
		this(all, all, all, all);
	}

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/** @return left plus right */
	public int getWidth() {
		return left + right;
	}

	/** @return top plus bottom */
	public int getHeight() {
		return top + bottom;
	}
}
