/* Stand-in for the platform library's Environment: the registry of the application's components. */
package de.evbenia.environment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the application components by their id.
 */
public class Environment {

	private final Map<String, IApplicationComponent> components = new LinkedHashMap<String, IApplicationComponent>();

	/** Adds the component under its id, replacing one with the same id. */
	public synchronized void addComponent(IApplicationComponent component) {
		components.put(component.getId(), component);
	}

	/** @return the component with the id, or null */
	public synchronized IApplicationComponent getComponent(String id) {
		return components.get(id);
	}

	/** @return all components, ordered by their priority level (lower first) */
	public synchronized List<IApplicationComponent> getComponents() {
		List<IApplicationComponent> list = new ArrayList<IApplicationComponent>(components.values());
		list.sort(Comparator.comparingDouble(IApplicationComponent::getPriorityLevel));
		return list;
	}
}
