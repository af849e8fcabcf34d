package de.evbenia.model.ui;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.environment.Environment;
import de.evbenia.environment.HostApplication;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as the host does, on a fresh data folder, and stops it after each test.
 * Windows open under a display (Xvfb in CI).
 */
public abstract class HostTestBase {

	protected File dataDir;
	protected Environment env;

	@Before
	public void startHost() throws Exception {
		dataDir = Files.createTempDirectory("evbenia-data").toFile();
		System.setProperty("evbenia.data", dataDir.getPath());
		start(HostApplication.ADMIN);
	}

	@After
	public void stopHost() throws Exception {
		onEdt(() -> HostApplication.stop(env));
	}

	/** Starts the host with the role, its main window first, as HostApplication.main does. */
	protected void start(String role) throws Exception {
		onEdt(() -> {
			if (WindowsManager.getDefault().mainWindow == null)
				HostApplication.openMainWindow(role);
			env = HostApplication.start(role);
		});
	}

	/** Stops the program (saving its data) and starts it again on the same data folder. */
	protected void restart() throws Exception {
		onEdt(() -> HostApplication.stop(env));
		start(HostApplication.ADMIN);
	}

	/** Issues the command as the main window's buttons do. */
	protected void command(CommandType command, Object element) {
		CommandDistributor.handleCommand(command, new ActivityContext(element));
	}

	/** Runs the code on the Swing thread, where the screens work, and waits for it. */
	protected static void onEdt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}
}
