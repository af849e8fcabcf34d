package de.evbenia.model.variables.process;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.evaluation.entities.variables.VariableDefinition;
import de.evbenia.model.metamodel.persistence.DataFiles;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.ValidationContext;

import java.util.List;

/**
 * Holds the global variables, evaluates their types from their paths and keeps them in the file
 * "variables" of the data folder (see {@link DataFiles}).
 */
public class VariablesManager implements IApplicationComponent {
	private static final String FILE = "variables";

	/** sent before the variables are edited; a listener clearing doit vetoes the edit */
	public static final EventType ABOUT_TO_EDIT = new EventType();
	/** sent after a change of the global variables that is not stored yet */
	public static final EventType GLOBAL_VARS_CHANGED = new EventType();
	/** sent after a change of the global variables that is to be stored */
	public static final EventType GLOBAL_VARS_CHANGED_PERMANENTLY = new EventType();
	/** asks to store the changes of the global variables */
	public static final EventType PERSIST_GLOBAL_VARS_CHANGES = new EventType();
	/** sent after the rule of a variable changed; data: the variable */
	public static final EventType VARS_RULE_CHANGED = new EventType();

	/**
	 * Sent when the changes are stored; an editor of the variables hands its change items back as
	 * data and closes its undo history.
	 */
	public final EventType COMMIT_DIRTY_ELEMENTS = new EventType();

	/** The global scope of the rules. */
	public static class GlobalContext {
		/** holds the global variables */
		public final ValidationContext validationCtx;

		GlobalContext(ValidationContext validationCtx) {
			this.validationCtx = validationCtx;
		}
	}

	public GlobalContext globalContext;

	/** the undo manager of the variables editor, null if none is open */
	private UndoManager undoManager;

	@Override
	public String getId() {
		return "VariablesManager";
	}

	@Override
	public double getPriorityLevel() {
		return 5.0;
	}

	@Override
	public void initialize(Environment env) {
		globalContext = new GlobalContext(new ValidationContext((MetaModelManager) env.getComponent("MetaModelManager")));
	}

	/** Reads the stored variables. */
	@Override
	public void start() {
		DataFiles.read(DataFiles.folder(), FILE, in -> {
			for (int i = in.readInt(); i > 0; i--) {
				VariableDefinition var = new VariableDefinition();
				var.id = in.readInt();
				var.name = in.readUTF();
				var.type = in.readUTF();
				var.path = in.readUTF();
				globalContext.validationCtx.addVariable(var);
			}
		});
		evaluateGlobalVariables();
		// after a meta-model change, once the rules updater (priority 4) took the new names into the
		// variables, their editors show them
		Notifier.addListener(new Listener(this, MetaModelManager.MM_CHANGED, 5) {
			public void handleEvent(Notifier.Notification n) {
				Notifier.notify(GLOBAL_VARS_CHANGED);
			}
		});
	}

	/** Stores the edits of the variables editor that are not stored yet. */
	@Override
	public void dispose() {
		if (undoManager != null && undoManager.hasUndoTransactions())
			persistGlobalVariables();
	}

	/** Sets the undo manager of the variables editor. */
	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	/** To be called before a variable is renamed: activates the global rules. */
	public void aboutToChangeVarName() {
		globalContext.validationCtx.activateRules();
	}

	/** Gives each global variable without id the next free one. */
	public void assignIds() {
		List<VariableDefinition> vars = globalContext.validationCtx.variables;
		int max = 0;
		for (VariableDefinition var : vars)
			max = Math.max(max, var.id);
		for (VariableDefinition var : vars)
			if (var.id <= 0)
				var.id = ++max;
	}

	/** Parses the path of the variable and takes its type from it. */
	public void evaluateGlobalVariable(VariableDefinition var) {
		globalContext.validationCtx.parseVariable(var);
	}

	/** Parses the paths of all global variables and takes their types from them. */
	public void evaluateGlobalVariables() {
		globalContext.validationCtx.parseAllVariables();
	}

	/**
	 * Commits the changes of the variables editor (see {@link #COMMIT_DIRTY_ELEMENTS}) and writes
	 * all global variables to the data folder.
	 */
	public void persistGlobalVariables() {
		Notifier.notify(COMMIT_DIRTY_ELEMENTS);
		assignIds();
		List<VariableDefinition> vars = globalContext.validationCtx.variables;
		DataFiles.write(DataFiles.folder(), FILE, false, out -> {
			out.writeInt(vars.size());
			for (VariableDefinition var : vars) {
				out.writeInt(var.id);
				out.writeUTF(var.name);
				out.writeUTF(var.type);
				out.writeUTF(var.path);
			}
		});
	}
}
