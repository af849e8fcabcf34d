package de.evbenia.model.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.commands.ICommandTrigger;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.environment.HostApplication;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.variables.view.GlobalVariablesDialog;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A role other than the administrator leaves the administrator-only commands disabled, and the
 * main window's buttons show it: greyed, and pressing one does nothing.
 */
public class TestRoleEnablement extends HostTestBase {

	private static final CommandType[] ADMIN_ONLY = { OpenVariablesDialogHandler.COMMAND, OpenMetaModelEditorHandler.COMMAND,
			OpenParametricFilterDialogHandler.COMMAND, OpenArchiveHistoryHandler.COMMAND };
	private static final CommandType[] NOT_FOR_GUESTS = { OpenMetaModelWindowHandler.COMMAND,
			OpenMetaModelFromIconHandler.COMMAND, OpenModelHistoryDialogHandler.COMMAND };

	/** The enable state of each command, as its triggers are told. */
	private static Map<CommandType, Boolean> enableStates() {
		Map<CommandType, Boolean> states = new HashMap<>();
		for (CommandType c : ADMIN_ONLY)
			trigger(c, states);
		for (CommandType c : NOT_FOR_GUESTS)
			trigger(c, states);
		return states;
	}

	private static void trigger(CommandType command, Map<CommandType, Boolean> states) {
		CommandDistributor.addTrigger(new ICommandTrigger() {
			public CommandType getCommand() {
				return command;
			}

			public Object execute() {
				return null;
			}

			public void setEnableState(boolean enabled) {
				states.put(command, enabled);
			}

			public void setSelectionState(boolean pressed) {
			}
		});
	}

	private static Button button(String label) {
		for (Figure f : WindowsManager.getDefault().mainWindow.root.children.get(0).children)
			if (label.equals(I18NMessages.getMessage(((Button) f).msg)))
				return (Button) f;
		throw new AssertionError(label);
	}

	/** Clicks the button as the main window hands it the mouse. */
	private static void press(Button b) {
		MouseEvent me = new MouseEvent(b.bounds.getCenter(), 1, false, false, false);
		for (MouseListener l : b.getMouseListeners()) {
			l.mousePressed(me);
			l.mouseReleased(me);
		}
	}

	/** The pixels of the button as painted. */
	private static int[] look(Button b) {
		BufferedImage img = new BufferedImage(b.bounds.right(), b.bounds.bottom(), BufferedImage.TYPE_INT_RGB);
		b.paint(new Graphics(img.createGraphics()));
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	public void testUserAndGuestLeaveAdminCommandsDisabled() throws Exception {
		int[][] adminLook = new int[1][];
		onEdt(() -> {
			adminLook[0] = look(button("Global variables"));
			press(button("Global variables"));
			assertTrue(WindowsManager.getDefault().getWindow(GlobalVariablesDialog.KEY).isVisible());
		});
		for (String role : new String[] { "User", HostApplication.GUEST }) {
			onEdt(() -> HostApplication.stop(env));
			start(role);
			onEdt(() -> {
				Map<CommandType, Boolean> enabled = enableStates();
				for (CommandType c : ADMIN_ONLY)
					assertFalse(role + " " + c, enabled.get(c));
				for (CommandType c : NOT_FOR_GUESTS)
					assertEquals(role + " " + c, !HostApplication.GUEST.equals(role), enabled.get(c));
				Button b = button("Global variables");
				assertFalse(Arrays.equals(adminLook[0], look(b)));
				press(b);
				assertNull(WindowsManager.getDefault().getWindow(GlobalVariablesDialog.KEY));
			});
		}
	}
}
