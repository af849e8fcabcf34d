/* Stand-in for the platform library's Listener: an owned, prioritised handler of one event type. */
package de.evbenia.core.notification;

/**
 * Handles the notifications of one {@link EventType}. The owner lets {@link Notifier#removeListener(Object)}
 * drop all listeners of one component; listeners with a lower priority value are called first.
 */
public abstract class Listener {

	/** priority of listeners created without one */
	public static final int DEFAULT_PRIORITY = 3;

	public final Object owner;
	public final EventType type;
	public final int priority;

	public Listener(Object owner, EventType type) {
		this(owner, type, DEFAULT_PRIORITY);
	}

	/**
	 * @param priority order of the call among the listeners of the type, lower first
	 */
	public Listener(Object owner, EventType type, int priority) {
		this.owner = owner;
		this.type = type;
		this.priority = priority;
	}

	/**
	 * Called for each notification of the type; may change {@link Notifier.Notification#doit} and
	 * {@link Notifier.Notification#data}.
	 */
	public abstract void handleEvent(Notifier.Notification notification);
}
