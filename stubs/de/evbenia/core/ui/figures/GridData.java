/* Stand-in for the platform library's GridData: placement hints of a figure in a FigureGrid. */
package de.evbenia.core.ui.figures;

/**
 * How a figure sits in its {@link FigureGrid} cell. Alignments: {@link #LEFT}, {@link #CENTER},
 * {@link #RIGHT} or {@link #FILL} horizontally, {@link #TOP}, {@link #MIDDLE}, {@link #BOTTOM}
 * or {@link #FILL} vertically.
 */
public class GridData {
	public static final int LEFT = 1, CENTER = 2, RIGHT = 4, TOP = 8, MIDDLE = 16, BOTTOM = 32, FILL = 64;

	public int hAlign = LEFT, vAlign = TOP;
	/** True lets the column of the cell take extra width. */
	public boolean hgrab;
	public int minimumWidth;

	/** @return the offset of a part of the size within the space for the alignment */
	static int offset(int align, int space, int size) {
		if (align == CENTER || align == MIDDLE)
			return (space - size) / 2;
		if (align == RIGHT || align == BOTTOM)
			return space - size;
		return 0;
	}
}
