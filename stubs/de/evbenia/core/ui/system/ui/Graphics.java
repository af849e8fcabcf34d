/* Stand-in for the platform library's Graphics: figure drawing on a java.awt.Graphics2D. */
package de.evbenia.core.ui.system.ui;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Drawing context of figures. It wraps a {@link Graphics2D}; the foreground colour draws lines and
 * text, the background colour fills. {@link #pushState()} and {@link #popState()} save and restore
 * transform, clip, colours and font.
 */
public class Graphics {
	/** Default font of figures. */
	public static final java.awt.Font DEFAULT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);

	private Graphics2D g;
	private RGB fg = new RGB(0, 0, 0), bg = new RGB(255, 255, 255);
	private Shape clipBeforeOval;
	private boolean ovalClip;
	private final Deque<Object[]> states = new ArrayDeque<>();

	public Graphics(Graphics2D g) {
		this.g = g;
		if (g.getFont() == null || g.getFont().getSize() != 12)
			g.setFont(DEFAULT_FONT);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/** @return the wrapped AWT graphics */
	public Graphics2D getAWT() {
		return g;
	}

	public void setForeground(RGB color) {
		fg = color;
	}

	public void setBackground(RGB color) {
		bg = color;
	}

	public void setAntialias(boolean on) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void setFont(java.awt.Font font) {
		g.setFont(font != null ? font : DEFAULT_FONT);
	}

	public java.awt.Font getFont() {
		return g.getFont();
	}

	public void setLineWidth(int width) {
		g.setStroke(new BasicStroke(width));
	}

	/** Saves transform, clip, colours and font; {@link #popState()} restores them. */
	public void pushState() {
		states.push(new Object[] { g, fg, bg, clipBeforeOval, ovalClip });
		g = (Graphics2D) g.create();
	}

	public void popState() {
		Object[] s = states.pop();
		g.dispose();
		g = (Graphics2D) s[0];
		fg = (RGB) s[1];
		bg = (RGB) s[2];
		clipBeforeOval = (Shape) s[3];
		ovalClip = (Boolean) s[4];
	}

	public void translate(int dx, int dy) {
		g.translate(dx, dy);
	}

	public void translate(Point p) {
		g.translate(p.x, p.y);
	}

	public void scale(double factor) {
		g.scale(factor, factor);
	}

	/** Intersects the clip with the rectangle. */
	public void clipRect(Rectangle r) {
		g.clipRect(r.x, r.y, r.width, r.height);
	}

	/** Clips to the oval inside the rectangle; null restores the clip from before. */
	public void setOvalClip(Rectangle r) {
		if (ovalClip)
			g.setClip(clipBeforeOval);
		ovalClip = r != null;
		if (ovalClip) {
			clipBeforeOval = g.getClip();
			g.clip(new Ellipse2D.Double(r.x, r.y, r.width, r.height));
		}
	}

	/** Fills the rectangle with a gradient from foreground to background, top down if vertical, else left to right. */
	public void fillGradient(Rectangle r, boolean vertical) {
		java.awt.Paint old = g.getPaint();
		g.setPaint(new GradientPaint(r.x, r.y, color(fg), vertical ? r.x : r.x + r.width, vertical ? r.y + r.height : r.y, color(bg)));
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setPaint(old);
	}

	public void fillRectangle(Rectangle r) {
		g.setColor(color(bg));
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	public void drawRectangle(Rectangle r) {
		g.setColor(color(fg));
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	public void fillRoundRectangle(Rectangle r, int arc) {
		g.setColor(color(bg));
		g.fillRoundRect(r.x, r.y, r.width, r.height, arc, arc);
	}

	public void drawRoundRectangle(Rectangle r, int arc) {
		g.setColor(color(fg));
		g.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, arc, arc);
	}

	public void drawOval(Rectangle r) {
		g.setColor(color(fg));
		g.drawOval(r.x, r.y, r.width - 1, r.height - 1);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.setColor(color(fg));
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawLine(Point p1, Point p2) {
		drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	/** Fills the polygon given as x,y pairs. */
	public void fillPolygon(int[] xy) {
		g.setColor(color(bg));
		g.fillPolygon(xs(xy), ys(xy), xy.length / 2);
	}

	public void drawPolyline(int[] xy) {
		g.setColor(color(fg));
		g.drawPolyline(xs(xy), ys(xy), xy.length / 2);
	}

	private static int[] xs(int[] xy) {
		int[] r = new int[xy.length / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = xy[2 * i];
		return r;
	}

	private static int[] ys(int[] xy) {
		int[] r = new int[xy.length / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = xy[2 * i + 1];
		return r;
	}

	/** Draws the text with its top left corner at x, y. */
	public void drawText(String text, int x, int y) {
		g.setColor(color(fg));
		FontMetrics fm = g.getFontMetrics();
		for (String line : text.split("\n", -1)) {
			g.drawString(line, x, y + fm.getAscent());
			y += fm.getHeight();
		}
	}

	/** @return the size of the (possibly multi line) text in the current font */
	public Dimension getTextExtent(String text) {
		return textExtent(text, g.getFont());
	}

	public void drawImage(Image image, Point p) {
		g.drawImage(image.awt, p.x, p.y, null);
	}

	/** Draws the source part of the image scaled into the target rectangle. */
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
		g.drawImage(image.awt, dx, dy, dx + dw, dy + dh, sx, sy, sx + sw, sy + sh, null);
	}

	public void dispose() {
		g.dispose();
	}

	private static Color color(RGB c) {
		return new Color(c.red, c.green, c.blue);
	}

	private static final Graphics2D MEASURE = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics();

	/** @return the metrics of the font */
	public static FontMetrics metrics(java.awt.Font font) {
		return MEASURE.getFontMetrics(font != null ? font : DEFAULT_FONT);
	}

	/** @return the size of the (possibly multi line) text in the font */
	public static Dimension textExtent(String text, java.awt.Font font) {
		FontMetrics fm = metrics(font);
		int w = 0, h = 0;
		for (String line : (text == null ? "" : text).split("\n", -1)) {
			w = Math.max(w, fm.stringWidth(line));
			h += fm.getHeight();
		}
		return new Dimension(w, h);
	}
}
