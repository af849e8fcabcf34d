/* Stand-in for the platform library's UndoService: routes the undo and redo commands to the active editor. */
package de.evbenia.core.undo;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;

/**
 * Passes the commands "undo" and "redo" to the undo manager of the active window, which
 * registers it on activation. The count of steps is the primary element of the command's
 * context (an Integer), or 1.
 */
public class UndoService {

	public static final CommandType UNDO = new CommandType("undo");
	public static final CommandType REDO = new CommandType("redo");

	private static UndoService instance;

	private UndoManager active;

	/** @return the started service */
	public static UndoService getDefault() {
		return instance;
	}

	/** Makes this the service and registers the handlers of undo and redo. */
	public void start() {
		instance = this;
		CommandDistributor.removeHandler(UndoService.class);
		CommandDistributor.addHandler(new StepHandler(UNDO));
		CommandDistributor.addHandler(new StepHandler(REDO));
	}

	/** Makes the manager the one that undo and redo reach. */
	public synchronized void registerUndoManager(UndoManager mgr) {
		active = mgr;
	}

	/** Unregisters the manager if it is the active one. */
	public synchronized void unregisterUndoManager(UndoManager mgr) {
		if (active == mgr)
			active = null;
	}

	/** Takes the last count steps of the manager back, newest first. */
	public void chainUndo(UndoManager mgr, int count) {
		for (int i = 0; i < count; i++)
			mgr.undo();
	}

	/** Does the last count undone steps of the manager again. */
	public void chainRedo(UndoManager mgr, int count) {
		for (int i = 0; i < count; i++)
			mgr.redo();
	}

	private static class StepHandler extends CommandHandler {

		StepHandler(CommandType type) {
			super(UndoService.class, type);
			setEnabled(true);
		}

		@Override
		public void execute(ActivityContext ctx) {
			UndoManager mgr;
			synchronized (instance) {
				mgr = instance.active;
			}
			if (mgr == null)
				return;
			int count = ctx != null && ctx.primaryElement instanceof Integer ? (Integer) ctx.primaryElement : 1;
			if (command == UNDO)
				instance.chainUndo(mgr, count);
			else
				instance.chainRedo(mgr, count);
		}
	}
}
