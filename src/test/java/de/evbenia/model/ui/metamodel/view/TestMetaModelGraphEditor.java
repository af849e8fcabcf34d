package de.evbenia.model.ui.metamodel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.undo.UndoService;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.HostTestBase;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.handlers.OpenMetaModelEditorHandler;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;
import de.evbenia.model.ui.metamodel.susan.ReorderTypesHandler;
import de.evbenia.model.ui.metamodel.susan.RespaceMMHandler;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The graphical meta-model editor opened by "Edit meta model": types, properties and relations
 * made on its pane reach the saved meta model, the layout buttons rearrange the pane, and the
 * host's undo and redo reach its controller.
 */
public class TestMetaModelGraphEditor extends HostTestBase {

	MetaModelWorkbenchWindow window;
	MMEditorPane editor;

	@Test
	public void editsAreSavedOnCloseAndShownAfterRestart() throws Exception {
		openEditor();
		Point[] orderLoc = new Point[1];
		onEdt(() -> {
			TypeFigure customer = newType(150, 150), order = newType(500, 350), gone = newType(300, 500);
			// as the type's edit popup, the property popup and the relation handle do
			customer.facade.setTypeName("Customer");
			order.facade.setTypeName("Order");
			PropertyFacade price = customer.facade.createNewProperty(null, true);
			price.setName("price");
			price.setTargetType(BaseTypeFactory.getDecimalType());
			price.getFormatter().editPattern("#0");
			price.setDefltHeadline("Price");
			price.setDescription("of the goods");
			relate(customer, order);
			order.facade.moveType(new Dimension(40, 20));
			order.handleResized(new Rectangle(0, 0, 30, 10));
			orderLoc[0] = order.facade.loc.getCopy();
			gone.facade.delete();
		});
		answerYes();
		onEdt(() -> window.closeWithNotify());
		waitTasks();
		// the close has put the changes into the meta model
		assertEquals(2, ((MetaModelManager) env.getComponent("MetaModelManager")).getUserTypes().size());
		restart();
		MetaModelManager mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		TypeDefinition customer = mmm.getMetaModel().getType("Customer"), order = mmm.getMetaModel().getType("Order");
		PropertyDefinition price = customer.getPropDef("price");
		assertEquals("Decimal #0 Price of the goods", price.getType().getName() + " " + price.defltFormat + " "
				+ price.defltHeadline + " " + price.description);
		assertEquals(order, customer.getPropDef("order").getType());
		assertEquals(customer, order.getPropDef("customer").getType());
		assertEquals(orderLoc[0] + " 30", new Point(order.x, order.y) + " " + order.addWidth);
		openEditor();
		assertEquals("[Customer, Order]", shownTypes().toString());
	}

	@Test
	public void layoutButtonsRearrangeTheOpenPane() throws Exception {
		assertNull(CommandDistributor.getHandler(ReorderTypesHandler.COMMAND)); // no editor open yet
		openEditor();
		onEdt(() -> {
			TypeFigure a = newType(150, 150), b = newType(550, 150), c = newType(550, 450), d = newType(150, 450);
			relate(a, c);
			relate(b, d);
			Point aLoc = a.facade.loc.getCopy();
			window.validate(); // as painting does before the user can press the button
			command(ReorderTypesHandler.COMMAND, null);
			RelationFigure[] rels = editor.pane.getRelationFigures().toArray(new RelationFigure[2]);
			assertFalse(rels[0].straight.intersects(rels[1].straight, true));
			assertNotEquals(aLoc, a.facade.loc);
			Rectangle aBounds = a.bounds.getCopy();
			a.facade.delete();
			command(UndoService.UNDO, 1);
			assertEquals(aBounds, a.bounds); // a deleted type comes back where it stood

			TypeFigure e = newType(350, 300), f = newType(370, 310);
			window.validate();
			command(RespaceMMHandler.COMMAND, null);
			assertFalse(e.bounds.intersects(f.bounds));
		});
		answerYes();
		onEdt(() -> editor.pane.getTypeFigures().iterator().next().facade.controller.switchEditEnabled()); // to show mode
		waitTasks();
		assertNull(CommandDistributor.getHandler(ReorderTypesHandler.COMMAND)); // layout moves are edits
	}

	@Test
	public void menuTypeOpensItsPopupAndUndoOfAResizePutsItBack() throws Exception {
		openEditor();
		onEdt(() -> {
			TypeFigure t = newType(300, 300);
			assertTrue(window.getPopups().get(0) instanceof TypeEditPopupFigure);
			Rectangle before = t.bounds.getCopy();
			t.setBounds(before.x, before.y - 30, before.width, before.height + 30); // as the resize tracker does
			t.handleResized(new Rectangle(0, -30, 0, 30));
			command(UndoService.UNDO, 1);
			window.validate();
			assertEquals(before, t.bounds);
		});
	}

	@Test
	public void hostUndoAndRedoReachTheEditor() throws Exception {
		openEditor();
		onEdt(() -> {
			TypeFigure t = newType(200, 200);
			t.facade.setTypeName("Customer");
			t.facade.delete();
			assertEquals("[]", shownTypes().toString());
			command(UndoService.UNDO, 1);
			assertEquals("[Customer]", shownTypes().toString());
			command(UndoService.REDO, 1);
			assertEquals("[]", shownTypes().toString());
			command(UndoService.UNDO, 2);
			assertEquals("[NewType]", shownTypes().toString());
		});
	}

	/** Fault: a drag of the rotate handle lost its first step, so a single drag did not move it. */
	@Test
	public void rotateHandleFollowsTheDrag() throws Exception {
		openEditor();
		onEdt(() -> {
			window.validate();
			RotateFigure r = editor.rotateFigure;
			Figure handle = r.children.get(1);
			int x = r.bounds.x;
			Point p = handle.bounds.getCenter(); // as the window gives it: in the handle's parent's coordinates
			handle.getMouseListeners().get(0).mousePressed(new MouseEvent(p, 1, false, false, false));
			handle.getMouseListeners().get(0).mouseDragged(new MouseEvent(p.getTranslated(-40, 0), 1, false, false, false));
			assertEquals(x - 40, r.bounds.x);
		});
	}

	/** Fault: a property popup reused for another property opened the description of the first one. */
	@Test
	public void reusedPropertyPopupDescribesItsProperty() throws Exception {
		openEditor();
		onEdt(() -> {
			TypeFigure t = newType(300, 300);
			((Activity) t.menuEntries.getElements(new ActivityContext(t)).get(1)).run(); // "Add property"
			t.facade.props.get(0).setDescription("about first");
			window.validate(); // the new property's popup opens on the first layout
			clickDescription();
			((Activity) t.menuEntries.getElements(new ActivityContext(t)).get(1)).run(); // its popup is the first one's
			assertEquals("", clickDescription());
		});
	}

	/** Clicks the open property popup's description link, expanding the popup first, and gives the description shown. */
	String clickDescription() {
		PropertyEditPopupFigure p = null;
		DescriptionPopupFigure d = null;
		for (Figure f : window.getPopups())
			if (f instanceof PropertyEditPopupFigure)
				p = (PropertyEditPopupFigure) f;
		HyperlinkFigure more = find(p, HyperlinkFigure.class);
		if (I18NKeys.propMore.equals(more.msg))
			more.getMouseListeners().get(0).mouseReleased(null);
		for (Figure f : new ArrayList<>(p.children))
			if (f instanceof HyperlinkFigure && f != more)
				f.getMouseListeners().get(0).mouseReleased(null);
		for (Figure f : window.getPopups())
			if (f instanceof DescriptionPopupFigure)
				d = (DescriptionPopupFigure) f;
		return find(d, TextFigure.class).getText();
	}

	/** Opens the editor as the host's "Edit meta model" button does, until editing is granted and the window active. */
	void openEditor() throws Exception {
		window = (MetaModelWorkbenchWindow) WindowsManager.getDefault().getWindow(MetaModelWorkbenchWindow.KEY);
		editor = find(window.root, MMEditorPane.class);
		boolean[] active = new boolean[1];
		Notifier.addListener(new Listener(this, WindowsManager.WINDOW_ACTIVATED) {
			public void handleEvent(Notifier.Notification n) {
				active[0] |= n.data == window;
			}
		});
		onEdt(() -> command(OpenMetaModelEditorHandler.COMMAND, null));
		waitTasks();
		for (int i = 0; i < 100 && !active[0]; i++)
			Thread.sleep(50);
	}

	/** Makes a type through the pane's context menu at the point of the pane. */
	TypeFigure newType(int x, int y) {
		Set<TypeFigure> before = editor.pane.getTypeFigures();
		editor.openIconMenu(new Point(editor.bounds.x + x, editor.bounds.y + y), false);
		((Activity) editor.menuEntries.getElements(new ActivityContext(editor)).get(0)).run();
		SwingUtilities.invokeLater(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		Set<TypeFigure> after = editor.pane.getTypeFigures();
		after.removeAll(before);
		return after.iterator().next();
	}

	/** Draws a relation as the relation handle does when released over the other type. */
	static void relate(TypeFigure from, TypeFigure to) {
		from.facade.controller.fireModified(from.facade.createNewRelation(to.facade));
	}

	Set<String> shownTypes() {
		Set<String> names = new TreeSet<>();
		for (TypeFigure t : editor.pane.getTypeFigures())
			names.add(t.facade.name);
		return names;
	}

	static <T> T find(Figure f, Class<T> c) {
		if (c.isInstance(f))
			return c.cast(f);
		for (Figure child : f.children) {
			T t = find(child, c);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits until the queued background tasks, and the tasks they queue, have run. */
	static void waitTasks() {
		for (int i = 0; i < 3; i++) {
			Task t = new Task() {
				public void execute() {
				}
			};
			ExecutionEngine.execute(t);
			ExecutionEngine.join(t);
		}
	}

	/** Answers the next question with its first choice (yes), as the user does. */
	static void answerYes() {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> op.setValue(op.getOptions()[0]));
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
