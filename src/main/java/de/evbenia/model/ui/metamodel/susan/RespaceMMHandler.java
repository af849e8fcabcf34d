package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.model.ui.metamodel.view.MMElementPane;

/**
 * Class to fix the positions of all types spaced out on a metamodel pane.
 * It calls orderhelper to respace the types on the pane.
 *
 */
public class RespaceMMHandler  extends CommandHandler {

	/** The command type. */
	public static final CommandType COMMAND = new CommandType("Respace MM");

	private MMElementPane pane;
	ToOrderHelper orderhelp;

	/**
	 * Instantiates a new respace mm handler.
	 *
	 * @param owner the owner
	 */
	public RespaceMMHandler(Object owner) {
		super(owner, COMMAND);
		// The owner must be an MMElementPane, otherwise the cast throws ClassCastException.
		pane = (MMElementPane) owner;
		enabled = true;
	}
	
	@Override
	public void execute(ActivityContext ctx) {
		System.out.println("respaceMM");
		// A new helper is built on every execute, so respacing uses the pane's current types.
		orderhelp = new ToOrderHelper(pane);
		orderhelp.respace(); // makes nice positions
		System.out.println("respace fertig");
	}
	

}
