/* Stand-in for the platform library's WindowsManager: keeps the open windows by key. */
package de.evbenia.core.ui.workbench.control;

import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the application's windows. Windows are kept by their key until disposed;
 * {@link #WINDOW_ACTIVATED} is sent with the window as data whenever one gets active.
 */
public class WindowsManager {
	/** Sent when a window gets active; the data is the window. */
	public static final EventType WINDOW_ACTIVATED = new EventType();

	private static final WindowsManager DEFAULT = new WindowsManager();

	/** The application's main window. */
	public WorkbenchWindow mainWindow;

	private final Map<WindowKey, WorkbenchWindow> windows = new LinkedHashMap<>();

	public static WindowsManager getDefault() {
		return DEFAULT;
	}

	/** @return the window registered under the key, or null */
	public synchronized WorkbenchWindow getWindow(WindowKey key) {
		return windows.get(key);
	}

	public synchronized void registerWindow(WorkbenchWindow window) {
		windows.put(window.getKey(), window);
	}

	/** Closes the window and forgets it. */
	public void disposeWindow(WorkbenchWindow window) {
		synchronized (this) {
			windows.remove(window.getKey());
		}
		window.doClose();
	}

	/** @return the registered windows in the order they were registered */
	public synchronized List<WorkbenchWindow> getWindowsInSequence() {
		return new ArrayList<>(windows.values());
	}

	/** Registers the window and opens it, or brings it to the front when already open. */
	public void openDialog(WorkbenchWindow window) throws CompositeProblemException {
		openSubWindow(window, mainWindow);
	}

	/**
	 * Registers the window and opens it beside the parent window (the main window for null).
	 */
	public void openSubWindow(WorkbenchWindow window, WorkbenchWindow parent) throws CompositeProblemException {
		registerWindow(window);
		try {
			window.openBeside(parent != null ? parent : mainWindow);
		} catch (RuntimeException e) {
			throw new CompositeProblemException("Window " + window.getKey() + " could not be opened", e);
		}
	}
}
