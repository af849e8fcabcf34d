/*
 * Drives the meta-model window the way its commands, context menus and cell editors would. Results
 * are checked either on the shown table and pane or in the meta model reloaded after a restart.
 * open runs a command, waits for the background tasks and then looks up the window and its table,
 * so it must run before the window and table fields are used. seedAndRestart saves Customer and
 * Order through the editor controller before a test starts. Edits reach the meta model only when
 * the window is closed and its question is answered yes.
 */
package de.evbenia.model.ui.metamodel.view;

import static de.evbenia.model.ui.metamodel.view.TestMetaModelGraphEditor.answerYes;
import static de.evbenia.model.ui.metamodel.view.TestMetaModelGraphEditor.find;
import static de.evbenia.model.ui.metamodel.view.TestMetaModelGraphEditor.waitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.handlers.OpenMetaModelEditorHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelFromIconHandler;
import de.evbenia.model.ui.handlers.OpenMetaModelWindowHandler;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.MetaModelModifier;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;
import de.evbenia.model.ui.metamodel.control.TabMMConnector;
import de.evbenia.model.ui.metamodel.control.TypeFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The meta-model window: the saved meta model shown read-only, edited in the "Metamodel Table"
 * tab, and the named relations popup of a relation.
 */
public class TestMetaModelTable extends HostTestBase {

	/**
	 * Set by open from the window registry; it is stale until open runs again.
	 */
	MetaModelWorkbenchWindow window;
	/**
	 * The tree table found inside the tabular editor of window.
	 */
	TreeTable table;

	@Test
	public void showModeListsTheSavedMetaModelReadOnly() throws Exception {
		seedAndRestart();
		open(OpenMetaModelWindowHandler.COMMAND, "table");
		TabMMConnector conn = (TabMMConnector) table.mgr.connector;
		TreeLine customer = table.mgr.getRootLine(0);
		// Only Customer has a plain property; relation properties stay hidden until the relations
		// toggle is switched.
		assertEquals("[Customer, name, Order]", names().toString());
		// A read-only line: editing of its cells is refused and its context menu is empty.
		assertFalse(conn.checkEditAllowance(customer.cells.get(0)));
		assertTrue(conn.getEntries(new LineActivityContext(table.mgr, Arrays.asList(customer))).getElements().isEmpty());
		onEdt(() -> ((TypeFacade) customer.data.getData()).controller.switchShowRelations()); // the relations toggle
		// Switching relations on adds "order" to Customer and "customer" to Order, the two ends of
		// the one seeded relation.
		assertEquals("[Customer, order, name, Order, customer]", names().toString());

		onEdt(() -> command(OpenMetaModelWindowHandler.COMMAND, "graph"));
		MMEditorPane graph = find(window.root, MMEditorPane.class);
		assertEquals(2, graph.pane.getTypeFigures().size());
		// The two relation properties are drawn as a single relation figure.
		assertEquals(1, graph.pane.getRelationFigures().size());

		// the icon opens the window, and closes it the next time
		onEdt(() -> window.closeWithNotify());
		onEdt(() -> command(OpenMetaModelFromIconHandler.COMMAND, null));
		assertTrue(window.isVisible());
		assertEquals(MetaModelWorkbenchWindow.ICON_MODE, window.mode);
		// In icon mode the window opens with a table 250 wide, and the same command hides it
		// again.
		assertEquals(250, window.getShellBounds().width); // the narrow table
		onEdt(() -> command(OpenMetaModelFromIconHandler.COMMAND, null));
		assertFalse(window.isVisible());
	}

	@Test
	public void tableEditsAreSavedOnClose() throws Exception {
		open(OpenMetaModelEditorHandler.COMMAND, null);
		onEdt(() -> find(window.root, MetamodelTabularEditor.class).getTab().setActive());
		// The empty-selection menu stays empty until editing is granted. This loop polls for up to
		// 100 × 50 ms, that is five seconds.
		for (int i = 0; i < 100 && menu().isEmpty(); i++)
			Thread.sleep(50);
		onEdt(() -> {
			run(0); // new type
			TreeLine type = table.mgr.getRootLine(0);
			run(1, type); // new property
			TreeLine prop = type.children.get(0);
			// Type columns: 0 is the name and 9 the description. Property columns: 0 name, 1 data
			// type, 4 headline, 5 copy, 6 uniqueness.
			edit(type, 0, "Person");
			edit(type, 9, "A human");
			edit(prop, 0, "age");
			edit(prop, 1, "Integer");
			edit(prop, 4, "Age");
			edit(prop, 5, I18NMessages.getMessage(I18NKeys.columnCopyNo));
			edit(prop, 6, I18NMessages.getMessage(de.evbenia.model.I18NKeys.uniqueMandatory));
		});
		// The answering thread starts before the close so it is already polling when the close
		// asks its question.
		answerYes();
		onEdt(() -> window.closeWithNotify());
		waitTasks();
		// After the restart the values come from what was saved. Copy "no" reads back as false,
		// and the "unique mandatory" choice reads back as 2.
		restart();
		TypeDefinition td = ((MetaModelManager) env.getComponent("MetaModelManager")).getUserType("Person");
		PropertyDefinition pd = td.getPropDef("age");
		assertEquals("A human Integer Age false 2",
				td.description + " " + pd.getType().getName() + " " + pd.defltHeadline + " " + pd.copy + " " + pd.unique);
	}

	/** Faults: "Edit meta model" left the window opened on the table read-only; a chosen data type was shown late; its Undo kept the new type's format. */
	@Test
	public void editCommandMakesTheOpenWindowEditable() throws Exception {
		open(OpenMetaModelWindowHandler.COMMAND, "table");
		open(OpenMetaModelEditorHandler.COMMAND, null);
		// The editor command switches the window already opened read-only on the table into the
		// graphical edit mode.
		assertTrue(window.graphical);
		onEdt(() -> find(window.root, MetamodelTabularEditor.class).getTab().setActive());
		for (int i = 0; i < 100 && menu().isEmpty(); i++)
			Thread.sleep(50);
		onEdt(() -> {
			run(0); // new type, offered in edit mode only
			TreeLine type = table.mgr.getRootLine(0);
			run(1, type);
			TreeLine prop = type.children.get(0);
			PropertyFacade pf = (PropertyFacade) prop.data.getData();
			pf.setTargetType(BaseTypeFactory.getDateType()); // as the property popup does
			// The data-type cell shows the new type as soon as setTargetType returns.
			assertEquals("Date", prop.cells.get(1).getText());
			pf.setTargetType(BaseTypeFactory.getIntegerType());
			String integerFormat = prop.cells.get(3).getText();
			pf.setTargetType(BaseTypeFactory.getDecimalType());
			String decimalFormat = prop.cells.get(3).getText();
			command(UndoService.UNDO, 1);
			// A single undo restores both the Integer type and the Integer format, not just the
			// type.
			assertEquals("Integer " + integerFormat, prop.cells.get(1).getText() + " " + prop.cells.get(3).getText());
			command(UndoService.REDO, 1);
			assertEquals(decimalFormat, prop.cells.get(3).getText());
		});
	}

	/** Faults: the popup of a plain relation opened on its replaced figure; closing it listed the relation twice. */
	@Test
	public void namedRelationsPopupRenamesAndKeepsOneRelation() throws Exception {
		seedAndRestart();
		open(OpenMetaModelEditorHandler.COMMAND, null);
		MMEditorPane graph = find(window.root, MMEditorPane.class);
		RelationFigure rel = graph.pane.getRelationFigures().iterator().next();
		// Polls for up to five seconds until the relation's facade allows editing; the menu entry
		// depends on it.
		for (int i = 0; i < 100 && !rel.facade.isEditEnabled(); i++)
			Thread.sleep(50);
		onEdt(() -> {
			((Activity) rel.menuEntries.getElements(new ActivityContext(rel)).get(0)).run(); // "Open named relations"
			RelationEditPopupFigure popup = find(window.root, RelationEditPopupFigure.class);
			assertNotNull(popup);
			TreeTable named = find(popup, TreeTable.class);
			// Renames the relation's first named relation in the popup's own table, as its cell
			// editor would.
			new RefreshHandler(named.mgr, () -> {}).setValue(named.mgr.getRootLine(0).cells.get(0), "buyer");
			popup.close();
			rel.facade.controller.switchShowRelations();
			TabMMConnector conn = (TabMMConnector) table.mgr.connector;
			// Root element 1 is Order, and it must still list exactly one relation child after the
			// popup closes.
			assertEquals(1, conn.getChildren(conn.getRootElements().get(1)).size()); // Order: its one relation
		});
		answerYes();
		onEdt(() -> window.closeWithNotify());
		waitTasks();
		restart();
		MetaModel mm = ((MetaModelManager) env.getComponent("MetaModelManager")).getMetaModel();
		// The renamed relation end "buyer" of Order still points to Customer after the restart.
		assertEquals(mm.getUserType("Customer"), mm.getUserType("Order").getPropDef("buyer").getType());
	}

	/** Saves Customer (with a property) left of Order, related, as the first commit's tests do. */
	void seedAndRestart() throws Exception {
		onEdt(() -> {
			MetaModel mm = ((MetaModelManager) env.getComponent("MetaModelManager")).getMetaModel();
			for (String name : new String[] { "Customer", "Order" }) {
				TypeDefinition td = new TypeDefinition();
				td.setName(name);
				// The count is read before the type is added, so Customer gets x = 0 and Order
				// gets x = 300.
				td.x = mm.getUserTypes().length * 300;
				mm.addType(td);
			}
			// The listing "[Customer, name, Order]" expects the constructor to attach the property
			// to Customer.
			new PropertyDefinition(mm.getUserType("Customer"), "name", BaseTypeFactory.getStringType());
			MMEditorController c = new MMEditorController(env);
			c.refresh();
			// One relation between visible types 0 and 1 gives each type a relation property
			// naming the other.
			c.getVisibleTypes().get(0).createNewRelation(c.getVisibleTypes().get(1));
			new MetaModelModifier(c).implementChanges(null);
			// The controller is only needed to write this change, so it is disposed before the
			// restart.
			c.dispose();
		});
		restart();
	}

	void open(CommandType command, Object element) throws Exception {
		onEdt(() -> command(command, element));
		waitTasks();
		window = (MetaModelWorkbenchWindow) WindowsManager.getDefault().getWindow(MetaModelWorkbenchWindow.KEY);
		// The table is searched inside the tabular editor, so a tree table elsewhere in the window
		// cannot be picked up.
		table = find(find(window.root, MetamodelTabularEditor.class), TreeTable.class);
	}

	/** The names of all lines, also collapsed ones. */
	List<String> names() {
		List<String> names = new ArrayList<>();
		// Children are read from each root line directly rather than from the visible lines, so
		// collapsed ones are counted. Only one level below the roots is read.
		for (int i = 0; i < table.mgr.getLinesCount(); i++) {
			names.add(table.mgr.getRootLine(i).cells.get(0).getText());
			for (TreeLine child : table.mgr.getRootLine(i).children)
				names.add(child.cells.get(0).getText());
		}
		return names;
	}

	List<?> menu(TreeLine... lines) {
		// With no lines given, the context holds an empty list and yields the menu offered for the
		// table itself.
		return ((TabMMConnector) table.mgr.connector).getEntries(new LineActivityContext(table.mgr, Arrays.asList(lines))).getElements();
	}

	/** Runs an entry of the context menu of the lines, as the menu does. */
	void run(int entry, TreeLine... lines) {
		Activity a = (Activity) menu(lines).get(entry);
		a.context = new LineActivityContext(table.mgr, Arrays.asList(lines));
		a.run();
		// Refreshing makes new lines available from the manager before the caller reads
		// getRootLine or children.
		table.refresh();
	}

	/** Edits the cell as its editor does when the user ends typing or choosing. */
	void edit(TreeLine line, int column, String text) {
		// Fails the test for a cell that has no editor, since setValue alone would write into a
		// read-only cell.
		assertNotNull(table.templateFactory.getEditorTemplate(line.cells.get(column)));
		new RefreshHandler(table.mgr, () -> {}).setValue(line.cells.get(column), text);
	}
}
