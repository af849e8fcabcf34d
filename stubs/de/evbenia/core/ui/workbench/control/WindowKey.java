/* Stand-in for the platform library's WindowKey: the name under which a window is registered. */
package de.evbenia.core.ui.workbench.control;

/**
 * Identifies a window in the {@link WindowsManager}; keys with the same name are equal.
 */
public class WindowKey {
	public final String name;

	public WindowKey(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		return o instanceof WindowKey && ((WindowKey) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
