/* Stand-in for the platform library's CommandType: the name of a command. */
package de.evbenia.core.commands;

/**
 * Identifies a command by its name; types with the same name are the same command.
 */
public class CommandType {

	public final String name;

	public CommandType(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CommandType && ((CommandType) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
