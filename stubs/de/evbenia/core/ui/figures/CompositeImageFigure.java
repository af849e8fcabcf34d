/* Stand-in for the platform library's CompositeImageFigure: a left, a stretched middle and a right image. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

/**
 * Fills its bounds with three images: the left one at the left edge, the right one at the right
 * edge and the middle one stretched between them.
 */
public class CompositeImageFigure extends Figure {
	private Image left, middle, right;

	public void setImages(String left, String middle, String right) {
		this.left = ImageAdapter.getImage(left);
		this.middle = ImageAdapter.getImage(middle);
		this.right = ImageAdapter.getImage(right);
		repaint();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		if (left == null)
			return new Dimension();
		return new Dimension(left.getBounds().width + right.getBounds().width, left.getBounds().height);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (left == null)
			return;
		Rectangle l = left.getBounds(), m = middle.getBounds(), r = right.getBounds();
		int lw = Math.min(l.width, bounds.width / 2), rw = Math.min(r.width, bounds.width - lw);
		g.drawImage(left, 0, 0, lw, l.height, bounds.x, bounds.y, lw, bounds.height);
		g.drawImage(middle, 0, 0, m.width, m.height, bounds.x + lw, bounds.y, bounds.width - lw - rw, bounds.height);
		g.drawImage(right, r.width - rw, 0, rw, r.height, bounds.right() - rw, bounds.y, rw, bounds.height);
	}
}
