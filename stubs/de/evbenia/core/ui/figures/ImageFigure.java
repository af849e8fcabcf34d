/* Stand-in for the platform library's ImageFigure: a figure showing one named image. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

/**
 * Shows the image of a name; it takes the size of the image when created.
 */
public class ImageFigure extends Figure {
	protected String imageName;
	protected Image image;

	public ImageFigure(String imageName) {
		setImage(imageName);
		bounds.setSize(getPreferredSize());
	}

	/** Shows the image of the name. */
	public void setImage(String imageName) {
		this.imageName = imageName;
		image = ImageAdapter.getImage(imageName);
		repaint();
	}

	/** Bounds without a size (0 x 0) keep the size of the image. */
	public void setBounds(int x, int y, int width, int height) {
		if (width == 0 && height == 0 && image != null) {
			width = image.getBounds().width;
			height = image.getBounds().height;
		}
		super.setBounds(x, y, width, height);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return image != null ? image.getBounds().getSize() : new Dimension();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (image != null) {
			Rectangle r = image.getBounds();
			int w = Math.min(r.width, bounds.width), h = Math.min(r.height, bounds.height);
			g.drawImage(image, 0, 0, w, h, bounds.x, bounds.y, w, h);
		}
	}
}
