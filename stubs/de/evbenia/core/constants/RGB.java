/* Stand-in for the platform library's RGB: a mutable colour value of red, green and blue. */
package de.evbenia.core.constants;

/**
 * A colour given by red, green and blue values from 0 to 255.
 */
public class RGB {

	/** slate gray, used for secondary texts */
	public static final RGB SLATEGRAY = new RGB(112, 128, 144);

	public int red, green, blue;

	public RGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Colour from hue (0 to 360), saturation and brightness (0 to 1; larger values count as 1).
	 */
	public RGB(float hue, float saturation, float brightness) {
		int rgb = java.awt.Color.HSBtoRGB(hue / 360f, Math.max(0, Math.min(1, saturation)),
				Math.max(0, Math.min(1, brightness)));
		red = (rgb >> 16) & 0xFF;
		green = (rgb >> 8) & 0xFF;
		blue = rgb & 0xFF;
	}

	/** @return hue (0 to 360), saturation and brightness (0 to 1) */
	public float[] getHSB() {
		float[] hsb = java.awt.Color.RGBtoHSB(red, green, blue, null);
		hsb[0] *= 360f;
		return hsb;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RGB && ((RGB) o).red == red && ((RGB) o).green == green && ((RGB) o).blue == blue;
	}

	@Override
	public int hashCode() {
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return "RGB {" + red + ", " + green + ", " + blue + "}";
	}
}
