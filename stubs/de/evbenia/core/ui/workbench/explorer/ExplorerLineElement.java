/* Stand-in for the platform library's ExplorerLineElement: one line of an explorer, a section or an entry. */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;

/**
 * The element of one line of an {@link ExplorerPane}: a section heading or an entry below one.
 * Opening an entry issues its command with the entry's data as primary element. Lines are
 * equal when they show the same data, and a line equals the data it shows.
 */
public class ExplorerLineElement implements ITreeTableElement {

	/** The data shown in the line. */
	public final Object data;
	/** The command issued when the entry is opened, null for none. */
	public final CommandType command;
	/** Whether the line is a section heading. */
	public final boolean isSection;

	public ExplorerLineElement(Object data, CommandType command, boolean isSection) {
		this.data = data;
		this.command = command;
		this.isSection = isSection;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ExplorerLineElement)
			return data.equals(((ExplorerLineElement) o).data);
		return data.equals(o);
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}
}
