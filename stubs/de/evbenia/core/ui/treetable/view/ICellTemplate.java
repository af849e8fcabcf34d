/* Stand-in for the platform library's ICellTemplate: the figure that shows one cell of a tree table. */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.treetable.control.TreeCell;

/**
 * Shows one {@link TreeCell}. Implementations are figures; the table adds them to its lines area
 * and hands all mouse events on them to itself.
 */
public interface ICellTemplate {

	/** Connects the template to {@code cell}, placed at {@code bounds} in the lines area. */
	void setCell(TreeCell cell, Rectangle bounds);

	/** Returns the width the cell needs to show its content. */
	int getRequiredWidth();

	/** Returns the height the cell needs to show its content. */
	int getRequiredHeight();

	/**
	 * Returns the own figure that takes a double click at {@code pt} (lines area coordinates), or
	 * {@code null} to let the table handle it (edit the cell).
	 */
	Figure findMouseDoubleClickTarget(Point pt);

	/**
	 * Returns the own figure that takes a mouse release at {@code pt} (lines area coordinates), or
	 * {@code null} to let the table handle it.
	 */
	Figure findMouseReleaseTarget(Point pt);
}
