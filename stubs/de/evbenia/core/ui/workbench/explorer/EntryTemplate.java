/* Stand-in for the platform library's EntryTemplate: the cell of an entry in an explorer. */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;

/**
 * Shows the name of an entry; a double click opens the entry, i.e. issues the command of its
 * {@link ExplorerLineElement} with the entry's data as primary element.
 */
public class EntryTemplate extends DefaultTextCellTemplate {

	/** The explorer the entry is shown in. */
	protected final ExplorerPane view;

	public EntryTemplate(TreeTable table, ExplorerPane view) {
		super(table);
		this.view = view;
	}

	/** Opens the entry; the table then leaves the double click alone. */
	@Override
	public Figure findMouseDoubleClickTarget(Point pt) {
		ExplorerLineElement element = (ExplorerLineElement) cell.line.data;
		if (element.command == null)
			return null;
		CommandDistributor.handleCommand(element.command, new ActivityContext(element.data));
		return this;
	}
}
