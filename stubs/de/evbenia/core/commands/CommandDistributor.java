/* Stand-in for the platform library's CommandDistributor: passes commands to their handlers. */
package de.evbenia.core.commands;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import de.evbenia.core.activities.ActivityContext;

/**
 * Keeps the command handlers and triggers and passes each issued command to the last added
 * enabled handler of its type.
 */
public class CommandDistributor {

	private static final List<CommandHandler> handlers = new ArrayList<CommandHandler>();
	private static final List<ICommandTrigger> triggers = new ArrayList<ICommandTrigger>();

	public static synchronized void addHandler(CommandHandler handler) {
		handlers.add(handler);
		enablementChanged(handler.command);
	}

	/** Removes and disposes every handler whose owner is the given object. */
	public static void removeHandler(Object owner) {
		List<CommandHandler> removed = new ArrayList<CommandHandler>();
		synchronized (CommandDistributor.class) {
			for (CommandHandler h : handlers)
				if (h.owner == owner)
					removed.add(h);
			handlers.removeAll(removed);
		}
		for (CommandHandler h : removed) {
			h.dispose();
			enablementChanged(h.command);
		}
	}

	public static synchronized void addTrigger(ICommandTrigger trigger) {
		triggers.add(trigger);
		trigger.setEnableState(getHandler(trigger.getCommand()) != null);
	}

	/** @return the last added enabled handler of the command, or null */
	public static synchronized CommandHandler getHandler(CommandType command) {
		for (int i = handlers.size() - 1; i >= 0; i--) {
			CommandHandler h = handlers.get(i);
			if (h.command.equals(command) && h.isEnabled())
				return h;
		}
		return null;
	}

	/** Tells the triggers of the command whether it can be issued now. */
	static void enablementChanged(CommandType command) {
		boolean enabled = getHandler(command) != null;
		for (ICommandTrigger t : triggersOf(command))
			t.setEnableState(enabled);
	}

	private static synchronized List<ICommandTrigger> triggersOf(CommandType command) {
		List<ICommandTrigger> list = new ArrayList<ICommandTrigger>();
		for (ICommandTrigger t : triggers)
			if (command.equals(t.getCommand()))
				list.add(t);
		return list;
	}

	/**
	 * Carries out the command with the last added enabled handler of its type. A handler with
	 * sameThread runs on the calling thread; any other on the Swing event thread, which the caller
	 * waits for. Without an enabled handler nothing happens.
	 */
	public static void handleCommand(CommandType command, ActivityContext ctx) {
		CommandHandler h = getHandler(command);
		if (h == null)
			return;
		if (h.sameThread || SwingUtilities.isEventDispatchThread()) {
			h.execute(ctx);
			return;
		}
		try {
			SwingUtilities.invokeAndWait(() -> h.execute(ctx));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	/** Shows the on/off state of a toggling command on its triggers. */
	public static void toggleTrigger(CommandType command, boolean pressed) {
		for (ICommandTrigger t : triggersOf(command))
			t.setSelectionState(pressed);
	}
}
