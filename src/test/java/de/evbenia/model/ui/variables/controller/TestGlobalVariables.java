package de.evbenia.model.ui.variables.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.ModelApplicationComponent;
import de.evbenia.model.ui.handlers.OpenVariablesDialogHandler;
import de.evbenia.model.ui.variables.view.GlobalVariablesDialog;

import java.util.List;

import org.junit.Test;

/**
 * The global variables dialog as a user works it: variables with a navigation path over the
 * meta model, a path that does not fit, delete, the host's undo and redo, and the saved result.
 */
public class TestGlobalVariables extends HostTestBase {

	private boolean activated;

	/** Order.customer -> Customer.name, Order.amount; built through the kernel as the editor does. */
	private void buildMetaModel() throws Exception {
		onEdt(() -> {
			MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
			TypeDefinition order = new TypeDefinition(), customer = new TypeDefinition();
			order.setName("Order");
			customer.setName("Customer");
			mmm.getMetaModel().addType(order);
			mmm.getMetaModel().addType(customer);
			new PropertyDefinition(order, "customer", customer);
			new PropertyDefinition(order, "amount", BaseTypeFactory.getIntegerType());
			new PropertyDefinition(customer, "name", BaseTypeFactory.getStringType());
			mmm.dirty = true;
		});
	}

	/** Opens the dialog with the main window's command and waits until it is active. */
	private VariablesConnector open() throws Exception {
		activated = false;
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			public void handleEvent(Notifier.Notification event) {
				activated |= event.data instanceof GlobalVariablesDialog;
			}
		});
		onEdt(() -> command(OpenVariablesDialogHandler.COMMAND, null));
		for (int i = 0; i < 50 && !activated; i++) {
			Thread.sleep(100);
			onEdt(() -> {});
		}
		assertTrue(activated);
		return ((ModelApplicationComponent) env.getComponent("ModelApplicationComponent")).getGlobalVariablesController().connector;
	}

	/** Types the text into the cell of the line (the last line takes new variables), as the cell editor does. */
	private static void edit(VariablesConnector con, int line, TreeColumn column, String text) {
		List<ITreeTableElement> lines = con.getRootElements();
		con.setValue(lines.get(line < 0 ? lines.size() - 1 : line), column, text);
	}

	private static String names(VariablesConnector con) {
		StringBuilder sb = new StringBuilder();
		for (VariableFacade var : con.getElements())
			sb.append(var.name).append(var.isHidden() ? "(hidden)" : "").append(':').append(var.getText()).append(' ');
		return sb.toString().trim();
	}

	/** Runs the delete entry of the table's context menu on the variable. */
	private static void delete(VariablesConnector con, VariableFacade var) {
		((Activity) con.getEntries(new ActivityContext(var)).getElements().get(0)).run();
	}

	@Test
	public void testCreateCheckDeleteUndoSave() throws Exception {
		buildMetaModel();
		VariablesConnector con = open();
		onEdt(() -> {
			edit(con, -1, con.name, "customerName");
			edit(con, 0, con.path, "Order.customer.name");
			edit(con, -1, con.name, "wrong");
			edit(con, 1, con.path, "Order.foo.name");
			VariableFacade[] vars = con.getElementsWithoutNew();
			assertEquals("Order", vars[0].getType().getName());
			assertFalse(vars[0].hasErrors());
			assertTrue(vars[1].hasErrors());
			delete(con, vars[1]);
			assertEquals("customerName:Order.customer.name :", names(con));
			command(UndoService.UNDO, 1);
			assertEquals("customerName:Order.customer.name wrong:Order.foo.name :", names(con));
			delete(con, vars[1]);
		});
		restart();
		VariablesConnector after = open();
		onEdt(() -> {
			// the deleted variable is not saved
			assertEquals("customerName:Order.customer.name :", names(after));
			// a path that names another type: the type follows it
			edit(after, 0, after.path, "Customer.name");
			VariableFacade var = after.getElementsWithoutNew()[0];
			assertFalse(var.hasErrors());
			assertEquals("Customer", var.getType().getName());
		});
	}

	@Test
	public void testUndoRedoWithHostButtons() throws Exception {
		buildMetaModel();
		VariablesConnector con = open();
		onEdt(() -> {
			edit(con, -1, con.name, "total");
			edit(con, 0, con.path, "Order.amount");
			edit(con, 0, con.name, "sum");
			command(UndoService.UNDO, 1);
			assertEquals("total:Order.amount :", names(con));
			command(UndoService.UNDO, 1);
			assertEquals("total: :", names(con));
			command(UndoService.REDO, 1);
			command(UndoService.REDO, 1);
			assertEquals("sum:Order.amount :", names(con));
		});
	}

	/** A name entered again, spaced as first typed, leaves the variable's name as it is. */
	@Test
	public void testSameNameAgainKeepsName() throws Exception {
		VariablesConnector con = open();
		onEdt(() -> {
			edit(con, -1, con.name, "total sum");
			edit(con, 0, con.name, "total sum");
			assertEquals("total_sum: :", names(con));
		});
	}
}
