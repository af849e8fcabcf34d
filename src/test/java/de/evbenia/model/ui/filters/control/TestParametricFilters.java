package de.evbenia.model.ui.filters.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.handlers.OpenParametricFilterDialogHandler;
import de.evbenia.model.ui.handlers.OpenParametricFilterEditorHandler;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.MetaModelModifier;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.model.ui.filters.view.ParametricFilterWindow;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The parametric filter window as a user works it: the explorer's menu creates, copies, renames
 * and deletes categories and filters, the editor adds a type filter whose rule is checked against
 * the meta model, and the filters are there after a restart.
 */
public class TestParametricFilters extends HostTestBase {

	private ParametricFilterWindow window;
	private ParametricFilterExplorerConnector con;

	/** Company.boss -> Person.name; built through the kernel as the meta model editor does. */
	private void buildMetaModel() {
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		TypeDefinition company = new TypeDefinition(), person = new TypeDefinition();
		company.setName("Company");
		person.setName("Person");
		mmm.getMetaModel().addType(company);
		mmm.getMetaModel().addType(person);
		new PropertyDefinition(company, "boss", person);
		new PropertyDefinition(person, "name", BaseTypeFactory.getStringType());
		mmm.dirty = true;
	}

	/** Opens the filter window with the main window's command. */
	private void open() {
		command(OpenParametricFilterDialogHandler.COMMAND, null);
		window = (ParametricFilterWindow) WindowsManager.getDefault().getWindow(ParametricFilterWindow.KEY);
		con = (ParametricFilterExplorerConnector) window.explorerPane.table.mgr.connector;
	}

	/** Runs the entry of the explorer's context menu on the line of the element (null: the background). */
	private void menu(Object element, II18nMsg entry) {
		TreeTable table = window.explorerPane.table;
		List<TreeLine> lines = element == null ? Collections.emptyList() : table.mgr.findLines(element);
		for (MenuElement e : con.getEntries(new LineActivityContext(table.mgr, lines)).getElements())
			if (e.text == entry)
				((Activity) e).run();
	}

	/** @return the explorer's lines, e.g. "Category: Filter Copy of Filter" */
	private String shown() {
		StringBuilder sb = new StringBuilder();
		for (TreeLine line : window.explorerPane.table.mgr.getVisibleLines()) {
			Object data = line.data.getData();
			sb.append(data instanceof CategoryFacade ? "; " + ((CategoryFacade) data).name + ":"
					: " " + ((ParametricFilterFacade) data).name);
		}
		return sb.substring(2);
	}

	/** @return the category or filter of the explorer's line */
	@SuppressWarnings("unchecked")
	private <T> T line(int index) {
		return (T) window.explorerPane.table.mgr.getVisibleLines().get(index).data.getData();
	}

	/** Types the text into the column's cell of the editor's line (-1: the line for new type filters). */
	private static void edit(ParametricFilterFacade f, int line, int column, String text) {
		List<ITreeTableElement> lines = f.typeFilters.getRootElements();
		f.typeFilters.setValue(lines.get(line < 0 ? lines.size() - 1 : line), f.typeFilters.getColumns().get(column), text);
	}

	@Test
	public void testEditCopyDeleteAndSave() throws Exception {
		onEdt(() -> {
			buildMetaModel();
			open();
			assertEquals("Category: Filter", shown());
			ParametricFilterFacade f = line(1);
			command(OpenParametricFilterEditorHandler.COMMAND, f);
			edit(f, -1, 0, "Company");
			edit(f, 0, 1, "boss.wage");
			TypeFilterFacade tf = f.typeFilters.getElementsWithoutNew()[0];
			assertTrue(tf.getParsedRule().hasErrors());
			edit(f, 0, 1, "boss.name");
			assertFalse(tf.getParsedRule().hasErrors());

			menu(f, I18NKeys.copyFilter);
			assertEquals("Category: Filter Copy of Filter", shown());
			ParametricFilterFacade copy = line(2);
			assertEquals("Company:boss.name", copy.typeFilters.getElementsWithoutNew()[0].getType().getName() + ":"
					+ copy.typeFilters.getElementsWithoutNew()[0].ruleMgr.getText());
			con.setValue(window.explorerPane.table.mgr.getVisibleLines().get(2).data, null, "Bosses");
			assertEquals(2, window.getAllViewTabs().size());

			menu(f, I18NKeys.deleteFilter);
			menu(null, I18NKeys.newCategory);
			assertEquals("Category: Bosses; Category #1:", shown());
			// the deleted filter's editor closes
			assertEquals(1, window.getAllViewTabs().size());
			menu(line(0), I18NKeys.deleteCategory);
			assertEquals("Category #1:", shown());
			menu(null, I18NKeys.newCategory);
			menu(line(1), I18NKeys.newParametricFilter);
			assertEquals("Category #1:; Category #2: Filter", shown());
			edit(line(2), -1, 0, "Person");
			edit(line(2), 0, 1, "name");
		});
		restart();
		onEdt(() -> {
			open();
			assertEquals("Category #2: Filter", shown());
			TypeFilterFacade tf = ((ParametricFilterFacade) line(1)).typeFilters.getElementsWithoutNew()[0];
			assertEquals("Person:name", tf.getType().getName() + ":" + tf.ruleMgr.getText());
		});
	}

	/**
	 * A property renamed in the meta-model editor while the filter window is open reaches the saved
	 * rule; the manager's modified event, sent again, leaves one copy of the filter.
	 */
	@Test
	public void testRuleFollowsRenameWhileWindowOpen() throws Exception {
		onEdt(() -> {
			buildMetaModel();
			open();
			ParametricFilterFacade f = line(1);
			command(OpenParametricFilterEditorHandler.COMMAND, f);
			edit(f, -1, 0, "Company");
			edit(f, 0, 1, "boss.name");
			MMEditorController controller = new MMEditorController(env);
			controller.refresh();
			MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
			TypeFacade person = controller.getTypeFacade(mmm.getUserType("Person"));
			controller.setPropName(person.props.get(0), "fullName", true);
			new MetaModelModifier(controller).implementChanges(null);
		});
		restart();
		onEdt(() -> {
			open();
			TypeFilterFacade tf = ((ParametricFilterFacade) line(1)).typeFilters.getElementsWithoutNew()[0];
			assertEquals("boss.fullName", tf.ruleMgr.getText());
			// the manager's modified event, sent again, rebuilds the explorer instead of adding to it
			ParametricFiltersManager mgr = (ParametricFiltersManager) env.getComponent("ParametricFiltersManager");
			Notifier.notify(mgr.MODIFIED);
			assertEquals(1, mgr.filters.getElements(mgr.filters.keyList()[0]).size());
		});
	}

	/** A filter dropped on a category line goes to its top, and undo puts it back. */
	@Test
	public void testDropOnCategoryUndo() throws Exception {
		onEdt(() -> {
			open();
			menu(null, I18NKeys.newCategory);
			TreeTable table = window.explorerPane.table;
			List<TreeLine> lines = table.mgr.getVisibleLines();
			con.handleDropedElements(new LineActivityContext(table.mgr, lines.subList(1, 2)),
					new LineActivityContext(table.mgr, lines.subList(2, 3)), null, false, false, ITableDropHandler.AFTER);
			table.mgr.setExpanded(table.mgr.getVisibleLines().get(1));
			assertEquals("Category:; Category #1: Filter", shown());
			((ParametricFiltersManager) env.getComponent("ParametricFiltersManager")).undo();
			assertEquals("Category: Filter; Category #1:", shown());
		});
	}
}
