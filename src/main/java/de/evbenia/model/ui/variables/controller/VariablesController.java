package de.evbenia.model.ui.variables.controller;

import de.evbenia.core.facades.ListRefreshHelper;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.IChangeOperation;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.variables.persistence.VariablesChangeItem;
import de.evbenia.model.variables.process.VariablesManager;
import de.evbenia.persistence.changeRecords.IChangeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Controller that manages user input for {@link VariableDefinition variables}.
 * 
 */
public class VariablesController {

	public final EventType MODIFIED = new EventType();

	/**
	 * Null when the controller was built with only an undo manager; every manager call below is
	 * guarded by this, and listeners are hooked only when it is set.
	 */
	public final VariablesManager mgr; // only !=null, if its representing the global state.
	
	public ValidationContext validationCtx;

	public VariablesConnector connector;
	
	public final UndoManager undoManager;

	//
	// Construction and initialization
	
	/**
	 * Default constructor for a global variables control.
	 */
	public VariablesController(VariablesManager mgr) {
		super();
		this.mgr = mgr;
		mgr.setUndoManager(undoManager = new UndoManager());
		hookListeners();
	}
	
	/**
	 * Constructor for a controller without manager, using the given undo manager.
	 */
	public VariablesController(UndoManager undoMgr) {
		super();
		mgr = null;
		undoManager = undoMgr;
	}

	/**
	 * Provides the elements currently visible in the facades.
	 * @return The currently visible facades.
	 */
	public VariableFacade[] getVisibleVariables() {
		return (connector!=null) ? connector.getElementsWithoutNew() : new VariableFacade[0];
	}
	
	/**
	 * Create a {@link VariableFacade new facade instance}.
	 * @param var The variable to create the instance for.
	 * @return The newly created instance.
	 */
	public VariableFacade getNewVarFacade(VariableDefinition var) {
		VariableFacade newVariable = new VariableFacade(var, this, validationCtx);
		List<String> typeNames = getTypeNames();
		// With exactly one candidate type, it is preselected for the new variable.
		if(typeNames.size()==1)
			newVariable.setBaseType(typeNames.get(0));
		return newVariable;
	}
	
	/**
	 * Provides an ordered list with all type names relevant for the currently edited variable.
	 * @return Ordered list with relevant type names.
	 */
	public List<String> getTypeNames() {
		// Empty when no context is set yet; otherwise sorted alphabetically.
		List<String> names = new ArrayList<String>();
		if(validationCtx!=null) {
			for (TypeDefinition td : validationCtx.getAllAffectedTypes())
				names.add(td.getName());
			Collections.sort(names);
			return names;
		}
		return names;
	}

	public void initialize(VariablesManager mgr) {
		initialize(null, mgr.globalContext.validationCtx);
	}
	
	/**
	 * Initialize with a current set of variables and for a certain validation context.
	 * @param variableDefs All variables.
	 * @param ctx The context.
	 */
	public void initialize(List<VariableDefinition> variableDefs, ValidationContext ctx) {
		// ctx must be non-null; it is dereferenced even when no definitions are passed.
		this.validationCtx = ctx;
		
		if(variableDefs!=null)
			for (VariableDefinition var : variableDefs)
				validationCtx.addVariable(var);
	
		validationCtx.parseAllVariables();

		connector = new VariablesConnector(this, ctx.parent==null);
		refresh();
	}
	

	//
	// Util
	
	private void refresh() {
		// Columns are reset before the facade list is synchronised with the context's variables.
		connector.resetColumns();
		refresher.refresh(validationCtx.variables, connector.getInternalList());
	}

	private ListRefreshHelper<VariableDefinition, VariableFacade> refresher = new ListRefreshHelper<VariableDefinition, VariableFacade>() {

		@Override protected VariableFacade createNewFacade(VariableDefinition var) {
			return getNewVarFacade(var);
		}
		
		// Fires MODIFIED once per removed facade.
		@Override protected void notifyRemoved(VariableFacade facade) {
			Notifier.notify(MODIFIED);
		}
		
	};
	
	/**
	 * Update all model subtree path where user activated him overwritten
	 * the path in the subtree. Manager is also notified where necessary.
	 * @return True if at least one path was changed, false otherwise.
	 */
	public boolean updatePaths() {
		boolean isAffected = false;
		// Every variable is checked; the loop does not stop at the first change.
		for (VariableFacade var : connector.getAllElements()) {
			if(var.getRuleManager().takeOverActivatedIndentString()) {
				isAffected = true;
				updateVariable(var);
			}
		}
		return isAffected;
	}

	
	// *******************************************************************************************************
	// itemchanged
	// *******************************************************************************************************

	public boolean checkEditAllowance() {
		// Without a manager editing is always allowed; with one, any listener that sets doit to
		// false vetoes the edit.
		if(mgr!=null && 
				Notifier.notify(VariablesManager.ABOUT_TO_EDIT).doit==false)
			return false;
		return true;
	}
	
	/**
	 * Applies the name entered by the user to the variable, made unique in scope.
	 */
	public void variableNameChanged(VariableFacade var, String text) {
		// Blank input is ignored and the old name is kept.
		if (text==null || "".equals(text.trim()))
			return;
		String newName = adaptVarName(text, var);
		if (!newName.equals(var.name)) {
			if(mgr!=null) {
				// The manager is told before the name is mutated.
				mgr.aboutToChangeVarName();
			}
			String oldValue = var.name;
			var.name = newName;

			// Undo stuff
			VariableEvent event = new VariableEvent(var, VariableEventKey.nameChanged);
			event.oldValue = oldValue;
			undoManager.addAndCommitTransaction(event);
			
			undoManager.commitTransaction();
			updateVariable(var);
			
			if(mgr!=null) {
				Notifier.notify(VariablesManager.GLOBAL_VARS_CHANGED);
			}
			fireModified();
		}
	}

	public void variableTypeChanged(VariableFacade var, String name) {
		
		TypeDefinition type = var.getType();
		var.setBaseType(name);

		// Undo stuff
		if(var.getType()!=null) {
			VariableEvent event = new VariableEvent(var, VariableEventKey.typeChanged);
			if(type!=null)
				event.oldValue = type.toString();
			undoManager.addAndCommitTransaction(event);
		}
		
		undoManager.commitTransaction();
		updateVariable(var);
		
		fireModified();
	}

	public void variableRuleChanged(VariableFacade var, String old) {
		// Undo stuff
		VariableEvent event = new VariableEvent(var, VariableEventKey.ruleChanged);
		event.oldValue = old;
		undoManager.addAndCommitTransaction(event);
		
		undoManager.commitTransaction();
		updateVariable(var);
		
		Notifier.notify(VariablesManager.VARS_RULE_CHANGED, var.getElement());
	}

	public void newVariableUsed(VariableFacade facade) {
		// Undo stuff
		VariableEvent event = new VariableEvent(facade, VariableEventKey.created);
		undoManager.addTransaction(event);
	}

	public void variableDeleted(VariableFacade facade) {
		// Undo stuff
		VariableEvent event = new VariableEvent(facade, VariableEventKey.deleted);
		undoManager.addAndCommitTransaction(event);
		
		fireModified();
	}

	
	//
	// Util
	
	/**
	 * Must be called, when a complete validation reset is started. For example
	 * in reaction to a as type change.
	 */
	public void updateVariablesInContext() {
		validationCtx.clear();
		// Rebuilds the context from the visible facades only, leaving out the row for a new entry.
		for (VariableFacade facade : connector.getElementsWithoutNew()) {
			if (!facade.hidden)
				validationCtx.addVariable(facade.getElement());
		}
		if(mgr!=null)
			mgr.evaluateGlobalVariables();
	}
	
	/**
	 * Hidden variables are taken out of the validation context instead of added. Only global
	 * controllers re-evaluate through the manager.
	 */
	void updateVariable(VariableFacade facade) {
		VariableDefinition var = facade.update();
		
		// Global variable we must adapt manager
		if(facade.hidden==false) {
			
			validationCtx.addVariable(var);
			if(mgr!=null)
				mgr.evaluateGlobalVariable(var);
			
		} else {
			
			validationCtx.removeVariable(var);
		}
	}

	/**
	 * Prohibit name zombis, that is names of the style "foo_# 2 #_ 5 #_" ...
	 * @param name The name the user has put in.
	 * @param target 
	 * @return The corrected name.
	 */
	private String adaptVarName(String name, VariableFacade target) {
		
		name = MMEditorController.adaptName(name);

		int pos = name.lastIndexOf("_#");
		int appendix = -1;
		
		if(pos>=0) {
			try {
				appendix = new Integer(name.substring(pos+"_#".length()));
				name = name.substring(0, pos).trim();
			} catch (NumberFormatException e) {
				// no numeric appendix
			}
		}
		
		name = name.replaceAll("_#", "");
		
		if(appendix>=0)
			name += "_#"+appendix;
		
		
		// Cut off everything from the first "_#" combination on
		pos = name.indexOf("_#");
		if(pos>=0) {
			name = name.substring(0, pos);
		}
		
		name = name.trim();
		
		int count = 1;
		
		List<String> names = new ArrayList<String>();
		for (TypeDefinition type : validationCtx.getAllAffectedTypes()) {
			names.add(type.getName());
			for (PropertyDefinition pd : type.getPropDefs()) 
				names.add(pd.getName());
		}

		// The target's own name does not count as taken.
		for (VariableDefinition var : validationCtx.getAllVariables()) {
			if (var != target.getElement())
				names.add(var.name);
		}
		
		String baseName = name;
		do {
			name = baseName+(count>1 ? "_#"+count : "");
			count++;
		} while (names.contains(name));
		
		return name;
	}
	
	/**
	 * Fire a {@link #MODIFIED} event.
	 */
	public void fireModified() {
		Notifier.notify(MODIFIED);
	}

	private void hookListeners() {
		if(mgr!=null) {
			
			Notifier.addListener(new Listener(this, VariablesManager.GLOBAL_VARS_CHANGED, 4) {
				public void handleEvent(Notifier.Notification event) {
					VariablesController.this.refresh();
					Notifier.notify(MODIFIED);
				}
			});
			
			Notifier.addListener(new Listener(this, VariablesManager.GLOBAL_VARS_CHANGED_PERMANENTLY, 4) {
				public void handleEvent(Notifier.Notification event) {
					VariablesController.this.refresh();
					Notifier.notify(MODIFIED);
				}
			});
			
			// Hands the collected change items over to the commit
			Notifier.addListener(new Listener(this, mgr.COMMIT_DIRTY_ELEMENTS, 4) {
				public void handleEvent(Notifier.Notification event) {
					if(undoManager.hasUndoTransactions())
						event.data = findChanges();
				}
			});
		}
	}

	/**
	 * Removes the listeners owned by this controller and every listener on MODIFIED, including
	 * those of views.
	 */
	public void dispose() {
		Notifier.removeListener(this);
		Notifier.removeListener(MODIFIED);
	}
	

	
	//
	// Change items
	
	private List<IChangeItem> findChanges() {
		// Creates and deletes go ahead of field changes. The undo list is then cleared, so
		// committed changes are not reported again and can no longer be undone.
		List<IChangeItem> container = new ArrayList<IChangeItem>();
		
		collectCreatesDeletes(container);
		collectFieldChangeItems(container);
		
		undoManager.clearUndoList();
		
		return container;
	}

	/**
	 * Emits at most one item per variable for each kind of change, however often it changed.
	 * Values come from the facade's current state, not from the event's old value, so the latest
	 * name, type or path is sent. Hidden variables are skipped.
	 */
	private void collectFieldChangeItems(List<IChangeItem> container) {
		List<VariableEvent> changes = getAllEvents(VariableEventKey.nameChanged);
		
		Set<VariableFacade> vars = new HashSet<VariableFacade>();
		for (VariableEvent event : changes) {
			if(!(vars.contains(event.var) || event.var.isHidden())) {
				vars.add(event.var);
				container.add(new VariablesChangeItem(3, 
						event.var.getElement().id, event.var.name));
			}
		}
		
		changes = getAllEvents(VariableEventKey.typeChanged);
		vars.clear();
		for (VariableEvent event : changes) {
			if(!(vars.contains(event.var) || event.var.isHidden())) {
				vars.add(event.var);
				container.add(new VariablesChangeItem(4, 
						event.var.getElement().id, event.var.getType().id+""));
			}
		}

		changes = getAllEvents(VariableEventKey.ruleChanged);
		vars.clear();
		for (VariableEvent event : changes) {
			if(!(vars.contains(event.var) || event.var.isHidden())) {
				vars.add(event.var);
				VariableDefinition var = event.var.getElement();
				container.add(new VariablesChangeItem(5, 
						var.id, var.path));
			}
		}
	}

	/**
	 * A variable created and then deleted within the same undo history cancels out and yields no
	 * item for either. Matching is by facade identity, and all created events for that facade are
	 * dropped.
	 */
	private void collectCreatesDeletes(List<IChangeItem> container) {
		List<VariableEvent> created = getAllEvents(VariableEventKey.created);
		List<VariableEvent> deleted = getAllEvents(VariableEventKey.deleted);

		Iterator<VariableEvent> it;
		boolean found;
		for (VariableEvent ev : deleted) {
			found = false;
			it = created.iterator(); 
			while (it.hasNext()) {
				if(it.next().var == ev.var) {
					it.remove();
					found = true;
				}
			}
			if(!found)
				container.add(new VariablesChangeItem(2, 
						ev.var.getElement().id));
		}
		
		// Assign ids before the created items are collected
		mgr.assignIds();
		
		for (VariableEvent ev : created) {
			container.add(new VariablesChangeItem(1, 
					ev.var.getElement().id));
		}
	}

	private List<VariableEvent> getAllEvents(VariableEventKey type) {
		List<VariableEvent> result = new ArrayList<VariableEvent>();
		// Scans both the transaction itself and its nested operations, so events are found whether
		// added alone or grouped.
		for (AbstractTransaction tr : undoManager.undoList) {
			if(tr.hasEvents()) {
				for (IChangeOperation op : tr.operations) {
					if(((VariableEvent)op).type==type)
						result.add((VariableEvent)op);
				}
			}
			if(((VariableEvent)tr).type==type)
				result.add((VariableEvent)tr);
		}
		return result;
	}

}
