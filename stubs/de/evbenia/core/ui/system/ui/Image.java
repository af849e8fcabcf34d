/* Stand-in for the platform library's Image: an ARGB raster figures can paint into. */
package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Rectangle;

import java.awt.image.BufferedImage;

/**
 * An off-screen image, transparent when created.
 */
public class Image {
	public final BufferedImage awt;

	public Image(int width, int height) {
		awt = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	/** @return (0, 0, width, height) */
	public Rectangle getBounds() {
		return new Rectangle(0, 0, awt.getWidth(), awt.getHeight());
	}

	/** @return a new drawing context on this image; dispose it after use */
	public Graphics getGraphics() {
		return new Graphics(awt.createGraphics());
	}
}
