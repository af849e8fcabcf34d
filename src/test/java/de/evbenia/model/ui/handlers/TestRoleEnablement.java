/*
 * Checks which commands each user role may use. A trigger is registered for every listed command,
 * and the enable state the distributor reports to it is recorded in a map. The first test restarts
 * the host under the administrator, "User" and the guest role in turn and compares those states
 * with the expected ones. The second test changes the role to guest while the host is running and
 * announces the change.
 */
package de.evbenia.model.ui.handlers;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.commands.ICommandTrigger;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.HostApplication;
import de.evbenia.model.ui.HostTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A role other than the administrator leaves the administrator-only commands disabled; a guest
 * also the commands that show the model.
 */
public class TestRoleEnablement extends HostTestBase {

	/**
	 * Expected to be enabled only when the role equals HostApplication.ADMIN.
	 */
	private static final CommandType[] ADMIN_ONLY = { OpenVariablesDialogHandler.COMMAND, OpenMetaModelEditorHandler.COMMAND,
			OpenParametricFilterDialogHandler.COMMAND, OpenArchiveHistoryHandler.COMMAND };
	/**
	 * Expected to be disabled only for HostApplication.GUEST; every other role, "User" included,
	 * keeps them.
	 */
	private static final CommandType[] NOT_FOR_GUESTS = { OpenMetaModelWindowHandler.COMMAND,
			OpenMetaModelFromIconHandler.COMMAND, OpenModelHistoryDialogHandler.COMMAND };

	/** The enable state of each command, as its triggers are told. */
	private static Map<CommandType, Boolean> enableStates() {
		// A command whose trigger was never told a state has no entry, so get returns null and the
		// later assertEquals fails. The asserts therefore rely on addTrigger reporting the current
		// state at once.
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

			// Only the latest state told for a command is kept; a later call overwrites an earlier
			// one.
			public void setEnableState(boolean enabled) {
				states.put(command, enabled);
			}

			public void setSelectionState(boolean pressed) {
			}
		});
	}

	@Test
	public void testUserAndGuestLeaveAdminCommandsDisabled() throws Exception {
		// For "User", the expected values are false for ADMIN_ONLY and true for NOT_FOR_GUESTS;
		// for the guest, both are false.
		for (String role : new String[] { HostApplication.ADMIN, "User", HostApplication.GUEST }) {
			// The running host is stopped first, so each start(role) begins a fresh host under
			// that role.
			onEdt(() -> HostApplication.stop(env));
			start(role);
			onEdt(() -> {
				Map<CommandType, Boolean> enabled = enableStates();
				for (CommandType c : ADMIN_ONLY)
					assertEquals(role + " " + c, HostApplication.ADMIN.equals(role), enabled.get(c));
				for (CommandType c : NOT_FOR_GUESTS)
					assertEquals(role + " " + c, !HostApplication.GUEST.equals(role), enabled.get(c));
			});
		}
	}

	/** A guest signed in after the data was loaded may open none of the screens that show the model. */
	@Test
	public void testRoleChangeToGuestDisables() throws Exception {
		onEdt(() -> {
			// The field is set before the notification, so listeners reading the role see the
			// guest.
			HostApplication.role = HostApplication.GUEST;
			Notifier.notify(IAccessControlEvents.USER_ROLE_CHANGED, HostApplication.GUEST);
			Map<CommandType, Boolean> enabled = enableStates();
			for (CommandType c : NOT_FOR_GUESTS)
				assertEquals(c.toString(), false, enabled.get(c));
		});
	}
}
