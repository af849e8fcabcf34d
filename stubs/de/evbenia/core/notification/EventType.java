/* Stand-in for the platform library's EventType: the identity of a notification event. */
package de.evbenia.core.notification;

/**
 * Identifies a kind of event. Each instance is its own event type; listeners are registered
 * with {@link Notifier} for an instance.
 */
public class EventType {
}
