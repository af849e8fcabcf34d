/* Stand-in for the platform library's ICommandTrigger: a control (button, key) that issues a command. */
package de.evbenia.core.commands;

/**
 * A control that issues a command, registered with {@link CommandDistributor#addTrigger}. It
 * shows whether its command is enabled and, for toggling commands, whether it is pressed.
 */
public interface ICommandTrigger {

	/** @return the command issued */
	CommandType getCommand();

	/** Issues the command. */
	Object execute();

	/** Shows whether the command is enabled. */
	void setEnableState(boolean enabled);

	/** Shows whether a toggling command is on. */
	void setSelectionState(boolean pressed);
}
