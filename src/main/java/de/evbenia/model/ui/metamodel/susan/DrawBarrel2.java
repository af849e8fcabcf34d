/*
 * Animates the same barrel drawing by cycling the color's red component. main shows the frame,
 * then loops forever: it sets red, rebuilds the image through createBgImage, asks for a repaint
 * and sleeps 20 ms. paint draws whatever image was last stored in the static barrel field, at
 * (100,100).
 */
package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.system.ui.Image;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;

public class DrawBarrel2 {

	private static final int TOTAL_WIDTH = 200;

	private static final int GRADIENT_WIDTH = TOTAL_WIDTH * 13 / 20;

	private static final int TOTAL_HEIGHT = 200;

	public static final double OVAL_HEIGHT = 0.3;

	private static RGB color = new RGB(130, 200, 40);

	private static Image barrel;

	private static JFrame gui;

	public static void main(String[] args) {
		gui = new JFrame() {
			@Override
			public void paint(Graphics gc) {
				// Until the first image exists paint falls back to the default frame painting;
				// afterwards it skips super.paint and draws the image straight over the frame.
				if (barrel == null) {
					super.paint(gc);
					return;
				}
				de.evbenia.core.ui.system.ui.Graphics g = new de.evbenia.core.ui.system.ui.Graphics((Graphics2D) gc);
				g.drawImage(barrel, new Point(100, 100));
			}
		};
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		gui.setBounds(300, 100, 500, 500);
		gui.setVisible(true);
		int i = 0;
		while (true) {
			// color is the shared static RGB, so this also changes base for the next image; red
			// runs 0 to 255, and i wraps to 0 once it reaches 256.
			color.red = i++;
			createBgImage();
			gui.repaint();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// ignore
			}
			if (i == 256) {
				i = 0;
			}
		}
	}

	/**
	 * Schedules a repaint of the frame via the execution engine.
	 */
	protected static void repaint1() {
		ExecutionEngine.execute(new Task() {
			public void execute() {
				gui.repaint();
			}
		});
	}

	private static void createBgImage() {
		float[] hsb = color.getHSB();
		// Same scaling as in DrawBarrel: a value of exactly 1 becomes 0.9 so the factors below can
		// still vary it.
		if (hsb[1] == 1) {
			hsb[1] *= 0.9f;
		}
		if (hsb[2] == 1) {
			hsb[2] *= 0.9f;
		}
		RGB base = color;
		RGB lighter = getRGB(hsb[0], hsb[1] * 1.2f, hsb[2] * 1.05f);
		RGB darker = getRGB(hsb[0], hsb[1] * 1.5f, hsb[2] * 0.8f);
		RGB vdark = getRGB(hsb[0], hsb[1] * 1.7f, hsb[2] * 0.6f);

		int ovalHeight = 60;
		Image bg = new Image(TOTAL_WIDTH, TOTAL_HEIGHT);
		de.evbenia.core.ui.system.ui.Graphics gc = bg.getGraphics();
		gc.setAntialias(true);

		Rectangle full = new Rectangle(0, TOTAL_HEIGHT - ovalHeight,
				TOTAL_WIDTH, ovalHeight);
		gc.setForeground(base);
		gc.setBackground(vdark);
		gc.setOvalClip(full);
		gc.fillGradient(full, false);

		gc.setOvalClip(null);
		gc.fillGradient(new Rectangle(0, (ovalHeight / 2), TOTAL_WIDTH,
				TOTAL_HEIGHT - ovalHeight), false);
		full.y = 0;
		gc.setOvalClip(full);

		gc.setForeground(base);
		gc.setBackground(lighter);
		gc.fillGradient(new Rectangle(0, 0, GRADIENT_WIDTH, ovalHeight), false);
		gc.setForeground(lighter);
		gc.setBackground(darker);
		gc.fillGradient(new Rectangle(GRADIENT_WIDTH, 0, TOTAL_WIDTH - GRADIENT_WIDTH, ovalHeight), false);

		gc.setOvalClip(null);
		barrel = bg;
	}

	private static RGB getRGB(float hue, float sat, float brt) {
		// Clamps hue to 0..360 and saturation and brightness to 0..1, since the factors in
		// createBgImage can push them past 1; saturation 0.8 * 1.7 = 1.36 becomes 1.
		if (hue < 0) hue = 0;
		if (hue > 360) hue = 360;
		if (sat < 0) sat = 0;
		if (sat > 1) sat = 1;
		if (brt < 0) brt = 0;
		if (brt > 1) brt = 1;
		return new RGB(hue, sat, brt);
	}

}
