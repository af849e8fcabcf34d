/*
 * Command trigger that hands its fixed command type, UNDO or REDO, to CommandDistributor together
 * with an ActivityContext carrying a count of 1.
 */
package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.commands.ICommandTrigger;

public class HistoryHandler implements ICommandTrigger{

	public static final CommandType UNDO = new CommandType("undo");
	public static final CommandType REDO = new CommandType("redo");
	
	private CommandType type;

	/**
	 * @param type the command passed on, UNDO or REDO
	 */
	public HistoryHandler(CommandType type) {
		this.type = type;
	}

	/**
	 * Only prints the new context and returns false; setEnableState and setSelectionState below do
	 * nothing.
	 */
	public boolean contextChanged(String currentContext) {
		System.out.println("context "+currentContext);
		return false;
	}

	public Object execute() {
		int count = 1;
		CommandDistributor.handleCommand(type, new ActivityContext(count));
		return null;
	}

	public CommandType getCommand() {
		return type;
	}

	public void setEnableState(boolean enabled) {
		
	}

	public void setSelectionState(boolean pressed) {

	}

	
	
}
