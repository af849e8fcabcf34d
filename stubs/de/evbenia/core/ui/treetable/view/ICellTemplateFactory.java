/* Stand-in for the platform library's ICellTemplateFactory: gives a tree table the templates for its cells. */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeCell;

/**
 * Gives the templates that show and edit the cells of a {@link TreeTable}.
 */
public interface ICellTemplateFactory {

	/** Sets the table the templates are made for; the table calls it before first use. */
	void setTable(TreeTable table);

	/** Releases the templates. */
	void dispose();

	/** Returns the template showing {@code cell}, {@code null} to show nothing. */
	ICellTemplate getTemplate(TreeCell cell);

	/** Returns the editor of {@code cell}, {@code null} if it cannot be edited. */
	ICellEditorTemplate getEditorTemplate(TreeCell cell);

	/** Returns the height of all lines, or -1 to take it from the templates. */
	int getCommonCellHeight();

	/** Paints the hint {@code text} in the empty line for new entries, whose top is at {@code y}. */
	void paintNewLine(Graphics g, int y, String text);
}
