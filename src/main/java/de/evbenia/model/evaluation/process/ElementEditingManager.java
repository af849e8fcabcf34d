package de.evbenia.model.evaluation.process;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which types and properties are protected from restricted users (component
 * "ElementEditingManager"). A type or property definition becomes protected when it is the data
 * of {@link IAccessControlEvents#PROTECTED_RULE_ADDED}.
 */
public class ElementEditingManager implements IApplicationComponent {

	/** the manager last initialized, asked by {@link EditabilityTester} */
	static ElementEditingManager current;

	/** the protected type and property definitions */
	final Set<Object> protectedElements = Collections.synchronizedSet(new HashSet<Object>());

	@Override
	public String getId() {
		return "ElementEditingManager";
	}

	@Override
	public double getPriorityLevel() {
		return 4.0;
	}

	@Override
	public void initialize(Environment env) {
		current = this;
		Notifier.addListener(new Listener(this, IAccessControlEvents.PROTECTED_RULE_ADDED, 1) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (event.data != null)
					protectedElements.add(event.data);
			}
		});
	}

	@Override
	public void start() {
	}

	@Override
	public void dispose() {
		Notifier.removeListener(this);
		if (current == this)
			current = null;
	}
}
