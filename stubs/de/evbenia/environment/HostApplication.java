/*
 * Stand-in for the host application that loads ModelApplicationComponent: it builds the
 * environment of the kernel components, loads the saved data, stands in for sign-in and opens a
 * main window with one button per command. It does the host's part and no more.
 */
package de.evbenia.environment;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.commands.ICommandTrigger;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.evaluation.process.ElementEditingManager;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.process.ControlledPathTypeManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.ModelApplicationComponent;
import de.evbenia.model.ui.filters.control.ParametricFilterFacade;
import de.evbenia.model.ui.filters.view.ParametricFilterWindow;
import de.evbenia.model.ui.handlers.OpenArchiveHistoryHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelEditorHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelFromIconHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelWindowHandler;
import de.evbenia.model.ui.handlers.OpenModelHistoryDialogHandler;
import de.evbenia.model.ui.handlers.OpenParametricFilterDialogHandler;
import de.evbenia.model.ui.handlers.OpenParametricFilterEditorHandler;
import de.evbenia.model.ui.handlers.OpenVariablesDialogHandler;
import de.evbenia.model.ui.metamodel.susan.ReorderTypesHandler;
import de.evbenia.model.ui.metamodel.susan.RespaceMMHandler;
import de.evbenia.model.variables.process.VariablesManager;
import de.evbenia.persistence.repository.IDataLoader;

import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Starts the program: {@code HostApplication [role]}, the role defaulting to "Administrator".
 * The data folder is the system property {@code evbenia.data} (default {@code ./data}).
 */
public class HostApplication {

	/** the role that the administrator-only commands need */
	public static final String ADMIN = "Administrator";
	/** the role that may only look */
	public static final String GUEST = "Guest";

	/** the role signed in */
	public static String role = ADMIN;

	public static void main(String[] args) throws Exception {
		String role = args.length > 0 ? args[0] : ADMIN;
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = openMainWindow(role);
			window.env = start(role);
		});
	}

	/**
	 * Builds and starts the environment, loads the data and signs the role in.
	 *
	 * @return the started environment
	 */
	public static Environment start(String role) {
		HostApplication.role = role;
		new UndoService().start();
		answerAccessChecks();
		Environment env = new Environment();
		IApplicationComponent[] components = { new MetaModelManager(), new ModelKernelManager(),
				new ControlledPathTypeManager(), new ElementEditingManager(), new ModelHistoryManager(),
				new VariablesManager(), new ParametricFiltersManager(), new ModelApplicationComponent() };
		for (IApplicationComponent c : components)
			env.addComponent(c);
		for (IApplicationComponent c : env.getComponents())
			c.initialize(env);
		// start() of the kernel components reads the saved data; their loaders send MM_DATA_LOADED,
		// HISTORY_LOADED and DATA_HISTORY_CHANGED
		for (IApplicationComponent c : env.getComponents())
			c.start();
		Notifier.notify(IDataLoader.ALL_DATA_LOADED);
		Notifier.notify(IAccessControlEvents.USER_ROLE_CHANGED, role);
		// the host's setting for the meta-model icon: it opens the narrow table
		CommandHandler icon = CommandDistributor.getHandler(OpenMetaModelFromIconHandler.COMMAND);
		if (icon != null)
			((OpenMetaModelFromIconHandler) icon).tabularMode = true;
		// the host's persistence stores the applied meta-model changes, after the running task
		Notifier.addListener(new Listener(HostApplication.class, MetaModelManager.MM_CHANGED) {
			public void handleEvent(Notifier.Notification n) {
				ExecutionEngine.execute(new Task() {
					public void execute() {
						save(env);
					}
				});
			}
		});
		return env;
	}

	/**
	 * Saves, then disposes the components, the kernel's before ModelApplicationComponent (the
	 * managers store their pending edits, which the screens still open write back to them), closes
	 * and forgets the screens opened and drops all listeners, as the end of the program does.
	 */
	public static void stop(Environment env) {
		save(env);
		for (IApplicationComponent c : env.getComponents())
			c.dispose();
		for (WorkbenchWindow w : WindowsManager.getDefault().getWindowsInSequence())
			WindowsManager.getDefault().disposeWindow(w);
		Notifier.removeAllListeners();
	}

	/** Stores what the kernel components hold changed: meta model, elements and their history. */
	public static void save(Environment env) {
		((MetaModelManager) env.getComponent("MetaModelManager")).commitChanges();
		((ModelKernelManager) env.getComponent("KernelManager")).commitChanges();
		((ModelHistoryManager) env.getComponent("HistoryManager")).commitChanges(role);
	}

	/** @return the filter selected in the explorer of the open filter window, null if none */
	static Object selectedFilter() {
		WorkbenchWindow w = WindowsManager.getDefault().getWindow(ParametricFilterWindow.KEY);
		TreeLine line = w != null && w.isVisible() ? w.explorerPane.table.selectionManager.focus : null;
		return line != null && line.data.getData() instanceof ParametricFilterFacade ? line.data.getData() : null;
	}

	/** Answers the access checks from the role; a check's doit stays true where it holds. */
	private static void answerAccessChecks() {
		Object owner = HostApplication.class;
		Notifier.addListener(new Listener(owner, IAccessControlEvents.CHECK_NOT_ADMIN) {
			public void handleEvent(Notifier.Notification n) {
				n.doit = !ADMIN.equals(role);
			}
		});
		Notifier.addListener(new Listener(owner, IAccessControlEvents.CHECK_NOT_RESTRICTED_USER) {
			public void handleEvent(Notifier.Notification n) {
				n.doit = !GUEST.equals(role);
			}
		});
		// one user works with the data
		Notifier.addListener(new Listener(owner, IAccessControlEvents.CHECK_FOR_MULTIPLE_USERS) {
			public void handleEvent(Notifier.Notification n) {
				n.doit = false;
			}
		});
	}

	/** Opens the main window with one button per command; the screens open beside it. */
	public static MainWindow openMainWindow(String role) {
		MainWindow window = new MainWindow();
		WindowsManager.getDefault().mainWindow = window;
		window.setTitle("Model (" + role + ")");
		// the screens take their size from the main window, as from a host's full-screen window
		window.setBounds(new Rectangle(0, 0, 1200, 900));
		window.createContent();
		window.open();
		return window;
	}

	/** The host's main window: a column of command buttons; closing it saves and ends the program. */
	public static class MainWindow extends WorkbenchWindow {
		static final WindowKey KEY = new WindowKey("HostMainWindow");
		Environment env;

		MainWindow() {
			super(16);
		}

		@Override
		public WindowKey getKey() {
			return KEY;
		}

		@Override
		protected void addContent() {
			FigureBar bar = new FigureBar(10, 6, false);
			addButton(bar, "Meta model icon", OpenMetaModelFromIconHandler.COMMAND, null);
			addButton(bar, "Meta model (graphical)", OpenMetaModelWindowHandler.COMMAND, "graph");
			addButton(bar, "Meta model (table)", OpenMetaModelWindowHandler.COMMAND, "table");
			addButton(bar, "Edit meta model", OpenMetaModelEditorHandler.COMMAND, null);
			addButton(bar, "Global variables", OpenVariablesDialogHandler.COMMAND, null);
			addButton(bar, "Parametric filters", OpenParametricFilterDialogHandler.COMMAND, null);
			addButton(bar, "Parametric filter editor", OpenParametricFilterEditorHandler.COMMAND, (Supplier<?>) HostApplication::selectedFilter);
			addButton(bar, "Model history", OpenModelHistoryDialogHandler.COMMAND, null);
			addButton(bar, "Archive history", OpenArchiveHistoryHandler.COMMAND, null);
			addButton(bar, "Reorder Types", ReorderTypesHandler.COMMAND, null);
			addButton(bar, "Respace MM", RespaceMMHandler.COMMAND, null);
			addButton(bar, "Undo", UndoService.UNDO, 1);
			addButton(bar, "Redo", UndoService.REDO, 1);
			root.add(bar);
		}

		@Override
		public void doClose() {
			super.doClose();
			if (env != null)
				stop(env);
			System.exit(0);
		}

		@Override
		protected void layout() {
			root.children.get(0).setBounds(0, 0, root.children.get(0).getPreferredSize());
		}

		/** Issues the command with the element; one given as Supplier is taken now, and none it gives issues nothing. */
		private static void issue(CommandType command, Object element) {
			Object e = element instanceof Supplier ? ((Supplier<?>) element).get() : element;
			if (e != null || !(element instanceof Supplier))
				CommandDistributor.handleCommand(command, new ActivityContext(e));
		}

		/** Adds a button that issues the command with the element, enabled while the command is. */
		private void addButton(FigureBar bar, String label, CommandType command, Object element) {
			II18nMsg msg = () -> label;
			Button button = new Button(msg);
			button.addListener(() -> issue(command, element));
			CommandDistributor.addTrigger(new ICommandTrigger() {
				public CommandType getCommand() {
					return command;
				}

				public Object execute() {
					issue(command, element);
					return null;
				}

				public void setEnableState(boolean enabled) {
					button.setEnabled(enabled);
				}

				public void setSelectionState(boolean pressed) {
					button.selected = pressed;
					button.repaint();
				}
			});
			bar.add(button);
		}
	}
}
