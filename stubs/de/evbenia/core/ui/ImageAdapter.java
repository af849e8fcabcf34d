/* Stand-in for the platform library's ImageAdapter: gives images by name; a blank placeholder stands in for each. */
package de.evbenia.core.ui;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.viewport.ScaleableViewPort;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the images of the user interface. No image files exist, so every name gives the
 * same kind of blank placeholder: a plain light grey square of {@link #SIZE} pixels.
 */
public class ImageAdapter {
	public static final int SIZE = 16;
	private static final RGB PLACEHOLDER = new RGB(215, 215, 215);
	private static final RGB TRACK = new RGB(235, 235, 235), THUMB = new RGB(175, 175, 175);
	private static final Map<String, Image> IMAGES = new HashMap<>();

	/** @return the image of the name (a blank placeholder), null for a null name */
	public static synchronized Image getImage(String name) {
		if (name == null)
			return null;
		return IMAGES.computeIfAbsent(name, n -> {
			Image img = new Image(SIZE, SIZE);
			Graphics g = img.getGraphics();
			g.setBackground(PLACEHOLDER);
			g.fillRectangle(img.getBounds());
			g.dispose();
			return img;
		});
	}

	/** Gives the scroll bars of the viewport the look of the platform. */
	public static void adaptScrollbars(ScaleableViewPort viewPort) {
		for (ScaleableViewPort.ScrollBar bar : new ScaleableViewPort.ScrollBar[] { viewPort.hori, viewPort.vert }) {
			bar.bgColor = TRACK;
			bar.fgColor = THUMB;
			bar.thickness = 12;
		}
		viewPort.revalidate();
	}
}
