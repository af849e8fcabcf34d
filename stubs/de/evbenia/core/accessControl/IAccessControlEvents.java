/* Stand-in for the platform library's IAccessControlEvents: the events of sign-in and access checks. */
package de.evbenia.core.accessControl;

import de.evbenia.core.notification.EventType;

/**
 * Events of the access control. The checks are questions: whoever knows the user answers by
 * setting {@code doit} of the notification (it starts true); callers read the answer from the
 * notification that {@code Notifier.notify} returns.
 */
public interface IAccessControlEvents {

	/** the signed-in user's role changed; the data is the role name (e.g. "Administrator") */
	EventType USER_ROLE_CHANGED = new EventType();
	/** a rule was put under protection, so protection states need a refresh */
	EventType PROTECTED_RULE_ADDED = new EventType();
	/** check: doit stays true if the user is not an administrator */
	EventType CHECK_NOT_ADMIN = new EventType();
	/** check: doit stays true if the user is not restricted (not a guest) */
	EventType CHECK_NOT_RESTRICTED_USER = new EventType();
	/** check: doit stays true if other users are signed in too */
	EventType CHECK_FOR_MULTIPLE_USERS = new EventType();
}
