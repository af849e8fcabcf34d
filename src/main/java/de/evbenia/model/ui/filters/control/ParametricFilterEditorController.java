package de.evbenia.model.ui.filters.control;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * Internal controller for the main editor.<br>
 *
 */
public class ParametricFilterEditorController implements IImageNames {
	
	/** modification event type */
	public static final EventType MODIFIED = new EventType();
	
	/** the explorer controller */
	private ParametricFilterExplorerConnector eController;
	
	/**
	 * Set the explorer controller to use.
	 * @param eController
	 */
	public void setExplorerController(ParametricFilterExplorerConnector eController) {
		this.eController = eController;
	}

	/**
	 * Type filter was created.
	 * @param pFacade
	 * @param tFilter
	 */
	public void newTypefilterCreated(ParametricFilterFacade pFacade, TypeFilterFacade tFilter) {
		ParametricFilterEvent event = new ParametricFilterEvent(pFacade, tFilter, ParametricFilterEventKey.typeFilterCreated);
		eController.addTransaction(event);
	}

	/**
	 * Type filter was deleted
	 * @param pFacade
	 * @param tFilter
	 */
	public void typeFilterDeleted(ParametricFilterFacade pFacade, TypeFilterFacade tFilter) {
		ParametricFilterEvent event = new ParametricFilterEvent(pFacade, tFilter, ParametricFilterEventKey.typeFilterDeleted);
		eController.addAndCommitTransaction(event);
		fireModified();
	}

	/**
	 * Base type of type filter has changed.
	 * @param pFacade
	 * @param tFilter
	 * @param name new type name
	 */
	public void filterTypeChanged(ParametricFilterFacade pFacade, TypeFilterFacade tFilter, String name) {
		TypeDefinition type = tFilter.getType();
		tFilter.getRuleManager().setBaseType(name);
		
		ParametricFilterEvent event = new ParametricFilterEvent(pFacade, tFilter, ParametricFilterEventKey.typeFilterTypeChanged);
		if (type != null) {
			event.oldValue = type.getName();
		}
		eController.addAndCommitTransaction(event);
		eController.commitTransaction();

		fireModified();
	}

	/**
	 * Rule of type filter has changed.
	 * @param pFacade
	 * @param tFilter
	 * @param rule previous rule text
	 */
	public void filterRuleChanged(ParametricFilterFacade pFacade, TypeFilterFacade tFilter, String rule) {
		ParametricFilterEvent event = new ParametricFilterEvent(pFacade, tFilter, ParametricFilterEventKey.typeFilterRuleChanged);
		event.oldValue = rule;
		eController.addAndCommitTransaction(event);
		eController.commitTransaction();
		
		fireModified();
	}
	

	/**
	 * Report modification to parametric filter explorer for update.
	 */
	public void fireModified() {
		Notifier.notify(MODIFIED);
		eController.update();
	}
}
