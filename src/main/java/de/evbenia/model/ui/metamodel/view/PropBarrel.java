/*
 * Paints a barrel-shaped picture tinted from one colour. The picture is cached in a 200x140 image
 * and stretched to the figure's bounds when painted. setColor rebuilds the image only for a
 * non-null colour that differs from the current one. The image is drawn in three layers: a bottom
 * oval, a body gradient and a top oval split into two horizontal gradients.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

public class PropBarrel extends Figure {
	private static final int TOTAL_WIDTH = 200;
	private static final int TOTAL_HEIGHT = 140;
	private static final int GRADIENT_WIDTH = 130; // second gradient width = (TOTAL_WIDTH - GRADIENT_WIDTH)
	private static final double OVAL_HEIGHT = 0.43; // barrel oval height = OVAL_HEIGHT * TOTAL_HEIGHT

	public RGB color;
	
	private Image barrel;
	/**
	 * paint skips drawing while this is set.
	 */
	private boolean creatingImage;

	public void setColor(RGB color) {
		if (color != null && !color.equals(this.color)) {
			this.color = color;
			createBgImage();
		}
	}

	private void createBgImage() {
		creatingImage = true;

		float[] hsb = color.getHSB();
		// Index 1 is saturation and index 2 brightness; index 0, the hue, is kept for all derived
		// colours.
		if (hsb[1] == 1) {
			hsb[1] *= 0.9F; // full saturation is reduced to 90%
		}
		if (hsb[2] == 1) {
			hsb[2] *= 0.9F; // full brightness is reduced to 90%
		}
		RGB base = color;
		// Example: saturation 0.5 and brightness 0.8 give lighter 0.6/0.84, darker 0.75/0.72 and
		// very dark 0.85/0.32.
		RGB lighter = new RGB(hsb[0], hsb[1] * 1.2F, hsb[2] * 1.05F);
		RGB darker = new RGB(hsb[0], hsb[1] * 1.5F, hsb[2] * 0.9F);
		RGB vdark = new RGB(hsb[0], hsb[1] * 1.7F, hsb[2] * 0.4F);
		
		// 0.43 * 140 = 60.2, truncated to 60 pixels.
		int ovalHeight = (int)(OVAL_HEIGHT * TOTAL_HEIGHT);
		Image bg = new Image(TOTAL_WIDTH, TOTAL_HEIGHT);
		Graphics gc = bg.getGraphics();
		gc.setAntialias(true);
		
		// Bottom oval covers y 80 to 140. The body then covers y 30 to 110, from the middle of the
		// top oval to the middle of the bottom one.
		Rectangle full = new Rectangle(0, TOTAL_HEIGHT - ovalHeight, TOTAL_WIDTH, ovalHeight);
		gc.setForeground(base);
		gc.setBackground(vdark);
		gc.setOvalClip(full);
		gc.fillGradient(full, false); // bottom oval
		gc.setOvalClip(null);

		// barrel body gradient
		gc.fillGradient(new Rectangle(0, ovalHeight / 2, TOTAL_WIDTH, TOTAL_HEIGHT - ovalHeight), false);
		
		// top oval above
		full.y = 0;
		// The same oval moved to y 0 forms the lid: the left 130 px go from base to lighter, the
		// right 70 px from lighter to darker.
		gc.setOvalClip(full);
		gc.setForeground(base);
		gc.setBackground(lighter);
		gc.fillGradient(new Rectangle(0, 0, GRADIENT_WIDTH, ovalHeight), false);
		gc.setForeground(lighter);
		gc.setBackground(darker);
		gc.fillGradient(new Rectangle(GRADIENT_WIDTH, 0, TOTAL_WIDTH - GRADIENT_WIDTH, ovalHeight), false);
		gc.setOvalClip(null);
		
		// The image is set only after all drawing is done, so paint never shows a partly drawn
		// image.
		barrel = bg;
		creatingImage = false;
		repaint();
	}

	public void paint(Graphics g) {
		if (barrel != null && !creatingImage) {
			g.pushState();
			Rectangle bnds = barrel.getBounds();
			// Copies the whole image into the figure bounds, scaling it to any figure size.
			g.drawImage(barrel, bnds.x, bnds.y, bnds.width, bnds.height, bounds.x, bounds.y, bounds.width, bounds.height);
			g.popState();
		}
	}

}
