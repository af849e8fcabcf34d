/* Stand-in for the platform library's SelectElementHandler: selects the lines of given elements in the tree tables. */
package de.evbenia.core.ui.treetable.handlers;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Carries out {@link #COMMAND}: every initialized tree table that shows lines of the context's
 * elements (an element may be a collection of elements) selects them.
 */
public class SelectElementHandler extends CommandHandler {
	/** Selects the lines of the context's elements. */
	public static final CommandType COMMAND = new CommandType("select element"); //$NON-NLS-1$

	private static final Set<TreeTable> TABLES = Collections.newSetFromMap(new WeakHashMap<>());

	public SelectElementHandler(Object owner) {
		super(owner, COMMAND);
		setEnabled(true);
	}

	/** Lets {@code table} take part in the command; the handler is registered with the first table. */
	public static synchronized void register(TreeTable table) {
		if (TABLES.isEmpty()) {
			CommandDistributor.addHandler(new SelectElementHandler(SelectElementHandler.class));
		}
		TABLES.add(table);
	}

	@Override
	public void execute(ActivityContext ctx) {
		List<TreeTable> tables;
		synchronized (SelectElementHandler.class) {
			tables = new ArrayList<>(TABLES);
		}
		for (TreeTable table : tables) {
			List<TreeLine> lines = table.mgr.findLines(ctx.getElements());
			if (!lines.isEmpty()) {
				table.selectionManager.setFocus(lines);
			}
		}
	}
}
