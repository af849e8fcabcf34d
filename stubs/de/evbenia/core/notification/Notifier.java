/* Stand-in for the platform library's Notifier: the global, synchronous event bus. */
package de.evbenia.core.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Global event bus. {@link #notify(EventType, Object)} calls every listener of the type on the
 * calling thread, lower priority values first and equal ones in order of registration.
 */
public class Notifier {

	/**
	 * One notification as passed through the listeners. Listeners may veto ({@link #doit}) or hand
	 * data back ({@link #data}); the caller of notify reads both from the returned object.
	 */
	public static class Notification {
		/** the type of the event */
		public final EventType type;
		/** whether the action announced may go on; true unless a listener clears it */
		public boolean doit = true;
		/** data of the event, replaced by listeners that hand something back */
		public Object data;

		public Notification(EventType type, Object data) {
			this.type = type;
			this.data = data;
		}

		/** @return the data as last set, by the sender or a listener */
		public Object getLastData() {
			return data;
		}
	}

	private static final Map<EventType, List<Listener>> listeners = new LinkedHashMap<EventType, List<Listener>>();

	/** Registers the listener for its event type. */
	public static synchronized void addListener(Listener l) {
		List<Listener> list = listeners.computeIfAbsent(l.type, t -> new ArrayList<Listener>());
		int i = list.size();
		while (i > 0 && list.get(i - 1).priority > l.priority)
			i--;
		list.add(i, l);
	}

	/** Removes every listener whose owner is the given object. */
	public static synchronized void removeListener(Object owner) {
		for (List<Listener> list : listeners.values())
			list.removeIf(l -> l.owner == owner);
	}

	/** Removes every listener of the event type. */
	public static synchronized void removeListener(EventType type) {
		listeners.remove(type);
	}

	/** Removes all listeners. */
	public static synchronized void removeAllListeners() {
		listeners.clear();
	}

	/** Notifies the listeners of the type without data. */
	public static Notification notify(EventType type) {
		return notify(type, null);
	}

	/**
	 * Calls each listener of the type with one shared notification. Listeners added or removed
	 * meanwhile take effect with the next notification.
	 * 
	 * @return the notification with the listeners' changes of doit and data
	 */
	public static Notification notify(EventType type, Object data) {
		List<Listener> list;
		synchronized (Notifier.class) {
			List<Listener> l = listeners.get(type);
			list = l == null ? new ArrayList<Listener>() : new ArrayList<Listener>(l);
		}
		Notification n = new Notification(type, data);
		for (Listener l : list)
			l.handleEvent(n);
		return n;
	}
}
