/* Stand-in for the platform library's Cursor: the mouse pointer shapes figures and windows set. */
package de.evbenia.core.ui.system.ui;

/**
 * A mouse pointer shape; null stands for the default pointer.
 */
public class Cursor {
	public static final Cursor HAND = new Cursor(java.awt.Cursor.HAND_CURSOR);
	public static final Cursor WAIT = new Cursor(java.awt.Cursor.WAIT_CURSOR);
	public static final Cursor TEXT = new Cursor(java.awt.Cursor.TEXT_CURSOR);
	/** Pointers for resizing at the borders: north-south, east-west and the two diagonals. */
	public static final Cursor SIZE_NS = new Cursor(java.awt.Cursor.N_RESIZE_CURSOR), SIZE_WE = new Cursor(java.awt.Cursor.E_RESIZE_CURSOR),
			SIZE_NWSE = new Cursor(java.awt.Cursor.NW_RESIZE_CURSOR), SIZE_NESW = new Cursor(java.awt.Cursor.NE_RESIZE_CURSOR);

	public final java.awt.Cursor awt;

	private Cursor(int type) {
		awt = java.awt.Cursor.getPredefinedCursor(type);
	}

	/** @return the AWT cursor, the default one for null */
	public static java.awt.Cursor toAWT(Cursor c) {
		return c != null ? c.awt : java.awt.Cursor.getDefaultCursor();
	}
}
