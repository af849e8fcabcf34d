package de.evbenia.model.evaluation.process;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.notification.Notifier;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * Tells whether the signed-in user may see a type or property: a restricted user does not see
 * the ones protected at the {@link ElementEditingManager}.
 */
public class EditabilityTester {

	public static boolean checkTypeShowPermission(TypeDefinition td) {
		return !isProtected(td);
	}

	/**
	 * A property is hidden if it or its owner type is protected.
	 */
	public static boolean checkPropertyShowPermission(PropertyDefinition pd) {
		return !isProtected(pd) && !isProtected(pd.getOwner());
	}

	private static boolean isProtected(Object element) {
		ElementEditingManager mgr = ElementEditingManager.current;
		return mgr != null && mgr.protectedElements.contains(element)
				&& !Notifier.notify(IAccessControlEvents.CHECK_NOT_RESTRICTED_USER).doit;
	}
}
