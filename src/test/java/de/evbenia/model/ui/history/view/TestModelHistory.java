package de.evbenia.model.ui.history.view;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.commands.CommandType;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.DateTimeSelectionFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.core.utils.DateUtil;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.elements.process.PropertyHandler;
import de.evbenia.model.history.entities.DataRecord;
import de.evbenia.model.history.persistence.DataHistoryPersistor;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.handlers.OpenArchiveHistoryHandler;
import de.evbenia.model.ui.handlers.OpenModelHistoryDialogHandler;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.MetaModelModifier;
import de.evbenia.persistence.changeRecords.ChangeRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The model history dialog shows what the kernel recorded, a meta-model change included, and
 * filters it; the archive dialog takes a date range out of the log, the history dialog loads it
 * back.
 */
public class TestModelHistory extends HostTestBase {

	static final long DAY = 24 * 60 * 60 * 1000L;
	PropertyDefinition state, amount, customer;

	@After
	public void closeHistoryDialog() {
		WorkbenchWindow w = WindowsManager.getDefault().getWindow(ModelHistoryDialog.KEY);
		if (w != null)
			WindowsManager.getDefault().disposeWindow(w);
	}

	@Test
	public void metaModelChangeIsRecordedAndFiltered() throws Exception {
		onEdt(() -> {
			model();
			set(1, state, "open");
			set(1, amount, 5);
			set(2, amount, 12);
			set(2, customer, null);
			commit(10);
			// the editor's path: Order.amount becomes decimal, the values are converted
			MMEditorController c = new MMEditorController(env);
			c.refresh();
			c.getVisibleTypes().get(0).props.get(1).setTargetType(BaseTypeFactory.getDecimalType());
			new MetaModelModifier(c).implementChanges(null);
		});
		WorkbenchWindow d = open(OpenModelHistoryDialogHandler.COMMAND, ModelHistoryDialog.class);
		onEdt(() -> {
			FilterArea area = find(d.root, FilterArea.class).get(0);
			HistoryFilterSection s = area.filterSections.get(0);
			choose(d, s.type, "Order");
			choose(d, s.changeType, I18NMessages.getMessage(de.evbenia.model.I18NKeys.chTypeSet));
			click(button(area, I18NKeys.applyFilter));
			String c1 = amount.getFormatter().format(5.0), c2 = amount.getFormatter().format(12.0);
			assertEquals("[[Order 1.amount " + c1 + ", Order 2.amount " + c2 + "], "
					+ "[Order 1.state open, Order 1.amount 5, Order 2.amount 12]]", rows(d));
			// a property chosen resets the change type shown, and the filter with it
			choose(d, s.changeType, I18NMessages.getMessage(de.evbenia.model.I18NKeys.chTypeLinked));
			choose(d, s.property, "amount");
			s.pk.setText("2");
			s.pk.applyEditorValue();
			date(area.startDate, 0);
			click(button(area, I18NKeys.applyFilter));
			assertEquals("[[Order 2.amount " + c2 + "]]", rows(d));
		});
	}

	@Test
	public void archivedRangeLeavesLogAndLoadsBack() throws Exception {
		seedAges();
		archive(null, -3);
		restart();
		WorkbenchWindow d = open(OpenModelHistoryDialogHandler.COMMAND, ModelHistoryDialog.class);
		onEdt(() -> {
			click(button(d.root, I18NKeys.applyFilter));
			assertEquals("[[Order 1.state v0]]", rows(d));
			click(button(d.root, I18NKeys.loadArchive));
		});
		waitTasks();
		onEdt(() -> click(button(d.root, I18NKeys.applyFilter)));
		assertEquals("[[Order 1.state v0], [Order 1.state v5], [Order 1.state v10]]", rows(d));
	}

	/** The history of a type and a property stays with them when they are renamed in the meta-model editor. */
	@Test
	public void historyFollowsRenamedTypeAndProperty() throws Exception {
		seedAges();
		onEdt(() -> {
			MMEditorController c = new MMEditorController(env);
			c.refresh();
			c.setTypeName(c.getVisibleTypes().get(0), "Purchase", true);
			c.setPropName(c.getVisibleTypes().get(0).props.get(0), "status", true);
			new MetaModelModifier(c).implementChanges(null);
		});
		restart();
		DataRecord r = (DataRecord) history().timeSorted.getElements(history().timeSorted.keyList()[0]).get(0);
		assertEquals("Purchase.status", r.td.getName() + "." + r.pd.getName());
	}

	/**
	 * The range that the archive dialog shows is the one archived: by default up to yesterday, and
	 * an end entered before the start becomes the end of the start's day.
	 */
	@Test
	public void archiveRangeBounds() throws Exception {
		seedAges();
		assertEquals(DateUtil.today() - 9 * DAY - 1, archive(-10, -12));
		assertEquals(2, history().timeSorted.keyList().length);
		assertEquals(DateUtil.today() - 1, archive(null, null));
		assertEquals(1, history().timeSorted.keyList().length);
	}

	/** Enters the dates (days from today, null to keep) and archives; returns the end shown. */
	long archive(Integer from, Integer to) throws Exception {
		WorkbenchWindow d = open(OpenArchiveHistoryHandler.COMMAND, ArchiveHistoryDialog.class);
		List<DateTimeSelectionFigure> f = find(d.root, DateTimeSelectionFigure.class);
		long[] end = new long[1];
		onEdt(() -> {
			if (from != null)
				date(f.get(0), from);
			if (to != null)
				date(f.get(1), to);
			end[0] = f.get(1).getTime();
			click(button(d.root, I18NKeys.archiveButton));
		});
		return end[0];
	}

	/** Order 1.state set to "v&lt;age&gt;" 10, 5 and 0 days ago. */
	void seedAges() throws Exception {
		onEdt(() -> {
			model();
			for (int age : new int[] { 10, 5, 0 }) {
				set(1, state, "v" + age);
				commit(age);
			}
		});
	}

	/** Order (state, amount, customer to Customer), through the kernel API. */
	void model() {
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		TypeDefinition order = new TypeDefinition(), cust = new TypeDefinition();
		order.setName("Order");
		cust.setName("Customer");
		mmm.getMetaModel().addType(order);
		mmm.getMetaModel().addType(cust);
		state = new PropertyDefinition(order, "state", BaseTypeFactory.getStringType());
		amount = new PropertyDefinition(order, "amount", BaseTypeFactory.getIntegerType());
		customer = new PropertyDefinition(order, "customer", cust);
		mmm.dirty = true;
	}

	/** Sets a value of an Order; a null value links it to Customer 1. */
	void set(int pk, PropertyDefinition pd, Object value) {
		ModelKernelManager k = (ModelKernelManager) env.getComponent("KernelManager");
		try {
			PropertyHandler.setFieldEntry(k.getTypeManager(pd.getOwner()).loadElement(pk), pd,
					value != null ? pd.adaptValue(value) : k.getTypeManager(pd.getType()).loadElement(1));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores the changes collected so far as one modification made the given days ago. */
	void commit(int daysAgo) {
		ChangeRecord r = new ChangeRecord();
		r.userId = "anna";
		r.time -= daysAgo * DAY;
		r.items.addAll(((ModelHistoryManager) env.getComponent("HistoryManager")).collectOverallChanges());
		history().addChanges(r);
	}

	DataHistoryPersistor history() {
		return ((ModelHistoryManager) env.getComponent("HistoryManager")).getDataHistoryPersistor();
	}

	/** The records of the table, per modification line. */
	static String rows(WorkbenchWindow d) {
		List<List<String>> rows = new ArrayList<>();
		for (TreeLine mod : find(d.root, TreeTable.class).get(0).mgr.getVisibleLines())
			if (mod.level == 0) {
				rows.add(new ArrayList<>());
				for (TreeLine l : mod.children) {
					DataRecord r = (DataRecord) l.data.getData();
					rows.get(rows.size() - 1).add(r.td.getName() + " " + r.pk + "." + r.pd.getName() + " " + r.value);
				}
			}
		return rows.toString();
	}

	WorkbenchWindow open(CommandType c, Class<?> type) throws Exception {
		waitTasks();
		onEdt(() -> command(c, null));
		waitTasks();
		for (WorkbenchWindow w : WindowsManager.getDefault().getWindowsInSequence())
			if (type.isInstance(w) && w.isVisible())
				return w;
		throw new AssertionError(type + " not open");
	}

	/** Waits for the background tasks queued so far. */
	static void waitTasks() {
		Task t = new Task() {
			public void execute() {
			}
		};
		ExecutionEngine.execute(t);
		ExecutionEngine.join(t);
	}

	static <T> List<T> find(Figure f, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(f))
			found.add(type.cast(f));
		for (Figure c : new ArrayList<>(f.children))
			found.addAll(find(c, type));
		return found;
	}

	static Button button(Figure f, II18nMsg msg) {
		return find(f, Button.class).stream().filter(b -> b.msg == msg).findFirst().get();
	}

	/** Enters the date (days from today) into the field. */
	static void date(DateTimeSelectionFigure f, int days) {
		f.setTime(DateUtil.today() + days * DAY);
		find(f, TextFigure.class).get(0).applyEditorValue();
	}

	static void click(Figure f) {
		MouseEvent e = new MouseEvent(f.bounds.getCenter(), 1, false, false, false);
		for (MouseListener l : new ArrayList<>(f.getMouseListeners()))
			l.mousePressed(e);
		for (MouseListener l : new ArrayList<>(f.getMouseListeners()))
			l.mouseReleased(e);
	}

	/** Opens the combo's list and clicks the entry with the text. */
	static void choose(WorkbenchWindow w, SelectionListFigure combo, String text) {
		click(combo);
		PopupFigure list = w.getPopups().get(w.getPopups().size() - 1);
		int h = (list.bounds.height - 2) / combo.labelKeys.size(), i = 0;
		while (!text.equals(combo.labelKeys.get(i) == null ? "" : I18NMessages.getMessage(combo.labelKeys.get(i))))
			i++;
		MouseEvent e = new MouseEvent(new Point(list.bounds.x + 2, list.bounds.y + 1 + i * h + h / 2), 1, false, false, false);
		for (MouseListener l : new ArrayList<>(list.getMouseListeners()))
			l.mouseReleased(e);
	}
}
