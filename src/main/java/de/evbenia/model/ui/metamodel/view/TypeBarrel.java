package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

/**
 * The barrel of a type figure:<br><br>
 * Its colors are derived from the color that is set
 * from outside
 */
public class TypeBarrel extends Figure {

	// dimensions of the barrel image
	private static final int TOTAL_WIDTH = 200;
	private static final int TOTAL_HEIGHT = 200;

	// the width of the gradient in the upper barrel image
	private static final int GRADIENT_WIDTH = 130;
	
	// the height of the oval in the images (relative to barrel height)
	private static final double OVAL_HEIGHT = 0.3;
	
	// the base color of the barrel
	private RGB color;
	// the barrel image
	private Image barrel;
	// is true only during image creation -> no painting while creating
	private boolean creatingImage;

	/**
	 * @param color the color for the barrel
	 */
	public void setColor(RGB color) {
		if(color != null && !color.equals(this.color)) {
			this.color = color;
			createBgImage();
		}
	}
	
	/*
	 * Draws the barrel image with its gradients
	 * Does that only when the color is changed
	 */
	private void createBgImage() {
		creatingImage = true;
		float[] hsb = color.getHSB();
		if(hsb[1] == 1) hsb[1] *= 0.9f;
		if(hsb[2] == 1) hsb[2] *= 0.9f;
		
		// colors for the gradients
		RGB base = color;
		RGB lighter = new RGB(hsb[0], hsb[1] * 1.2f, hsb[2] * 1.05f);
		RGB darker = new RGB(hsb[0], hsb[1] * 1.5f, hsb[2] * 0.8f);
		RGB vdark = new RGB(hsb[0], hsb[1] * 1.7f, hsb[2] * 0.6f);
		
		// height of the upper oval
		int ovalHeight = (int) (TOTAL_HEIGHT * OVAL_HEIGHT);
		
		Image bg = new Image(TOTAL_WIDTH, TOTAL_HEIGHT);
		Graphics gc = bg.getGraphics();
		gc.setAntialias(true);
		
		// draw the barrel
		Rectangle full = new Rectangle(
				0, TOTAL_HEIGHT - ovalHeight, TOTAL_WIDTH, ovalHeight);
		gc.setForeground(base);
		gc.setBackground(vdark);
		gc.setOvalClip(full);
		gc.fillGradient(full, false);
		gc.setOvalClip(null);		
		gc.fillGradient(new Rectangle(
				0, ovalHeight/2, TOTAL_WIDTH, TOTAL_HEIGHT - ovalHeight), false);

		// draw the upper barrel-part
		full.y = 0;
		gc.setOvalClip(full);
		gc.setForeground(base);
		gc.setBackground(lighter);
		gc.fillGradient(new Rectangle(
				0, 0, GRADIENT_WIDTH, ovalHeight), false);
		gc.setForeground(lighter);
		gc.setBackground(darker);
		gc.fillGradient(new Rectangle(
				GRADIENT_WIDTH, 0, TOTAL_WIDTH - GRADIENT_WIDTH, ovalHeight), false);
		gc.setOvalClip(null);
		
		barrel = bg;
		creatingImage = false;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		if(barrel == null || creatingImage)
			return;
		g.pushState();
		Rectangle bnds = barrel.getBounds();
		// paint the barrel-image clipped to this figures size
		g.drawImage(barrel, bnds.x, bnds.y, bnds.width, bnds.height,
				bounds.x, bounds.y, bounds.width, bounds.height);
		g.popState();
	}
}
