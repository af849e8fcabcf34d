/* Stand-in for the platform library's CommandHandler: carries out one command for its owner. */
package de.evbenia.core.commands;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.notification.Notifier;

/**
 * Carries out a command when {@link CommandDistributor#handleCommand} passes it, if enabled.
 * Handlers start disabled. The owner lets {@link CommandDistributor#removeHandler(Object)} drop
 * all handlers of a component.
 */
public abstract class CommandHandler {

	public final Object owner;
	public final CommandType command;
	/** whether the command may be carried out */
	protected boolean enabled;
	/** true: runs on the thread that issues the command; false: on the Swing event thread */
	protected boolean sameThread;

	public CommandHandler(Object owner, CommandType command) {
		this.owner = owner;
		this.command = command;
	}

	/** Carries out the command for the context. */
	public abstract void execute(ActivityContext ctx);

	public boolean isEnabled() {
		return enabled;
	}

	/** Enables or disables the command and tells its triggers. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		CommandDistributor.enablementChanged(command);
	}

	/**
	 * @throws IllegalArgumentException if the primary element of the context is not of the type
	 */
	protected void checkInputType(ActivityContext ctx, Class<?> type) {
		if (ctx == null || !type.isInstance(ctx.primaryElement))
			throw new IllegalArgumentException(command + " needs a " + type.getSimpleName());
	}

	/** Called when the handler is removed; drops the listeners the handler owns. */
	public void dispose() {
		Notifier.removeListener(this);
	}
}
