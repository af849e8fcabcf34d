/* Stand-in for the platform library's ViewWindowsManager: finds views over all tabbed windows. */
package de.evbenia.core.ui.tabbedviews.process;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * Looks up views in the tabs of all open windows and keeps which window is active.
 */
public class ViewWindowsManager {

	private static final ViewWindowsManager DEFAULT = new ViewWindowsManager();

	private WorkbenchWindow activeWindow;

	private ViewWindowsManager() {
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED, 1) {
			public void handleEvent(Notifier.Notification notification) {
				activeWindow = (WorkbenchWindow) notification.data;
			}
		});
	}

	public static ViewWindowsManager getDefault() {
		return DEFAULT;
	}

	/** @return the window that got active last */
	public WorkbenchWindow getActiveWindow() {
		return activeWindow;
	}

	/**
	 * Activates the tab of the view with the key (compared by equals) and brings its window to
	 * the front.
	 *
	 * @return false if no open window shows such a view
	 */
	public boolean activateView(Object viewKey) {
		for (WorkbenchWindow window : WindowsManager.getDefault().getWindowsInSequence()) {
			if (window instanceof IViewTabWindow && window.isVisible()) {
				for (ViewTab tab : ((IViewTabWindow) window).getAllViewTabs()) {
					if (viewKey.equals(tab.view.getViewKey())) {
						tab.setActive();
						window.open();
						return true;
					}
				}
			}
		}
		return false;
	}
}
