/*
 * Tab pane for the metamodel editor that puts two icon buttons at its top left. One switches edit
 * mode and is visible only while the controller reports the model as editable. The other toggles
 * relation display and is visible only while the tabular editor's tab is active. A button release
 * runs the controller toggle as a task on the execution engine. setController must run before any
 * release, and it registers a listener that keeps the edit button's state current.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.MMEditorController;

/**
 * Tabpane for metamodel editor. Adds items for edit-mode-switch.
 */
public class MMEditorViewTabPane extends ViewTabPane implements IImageNames {

	private MMEditorController controller;
	
	private StandaloneIcon editButton;
	private StandaloneIcon showRelationsButton;
	private ViewTab tabularTab;
	

	protected void createContent() {
		super.createContent();
		add(editButton = new StandaloneIcon("pane_not_editable_sm", "pane_editable_sm", I18NKeys.toEditMode, I18NKeys.toDragMode));
		editButton.setVisible(false);
		add(showRelationsButton = new StandaloneIcon("tab_mm_show_relations", null, I18NKeys.showRelations, I18NKeys.hideRelations));
		showRelationsButton.activity.toggle = true;
		showRelationsButton.setVisible(false);
		hookListeners();
	}

	protected void layout() {
		// Reserves 80 units left of the tabs when both buttons show, 40 when only the relations
		// button does.
		LEFT_EXTRA_SPACE = editButton.visible ? 80 : 40;
		showRelationsButton.setVisible(getActiveTab() == tabularTab);
		super.layout();
		Dimension size = editButton.getPreferredSize();
		// Both buttons use the edit button's preferred width with the height forced to 22.
		size.height = 22;
		Point loc = new Point(10, 8);
		// With the edit button hidden, the relations button takes its place at (10, 8); otherwise
		// it sits 5 units to its right.
		if (editButton.visible) {
			editButton.setBounds(loc, size);
			loc.translate(editButton.bounds.width + 5, 0);
		}
		showRelationsButton.setBounds(loc, size);
	}

	private void hookListeners() {
		editButton.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				ExecutionEngine.execute(new Task() {
					public void execute() {
						controller.switchEditEnabled();
					}	
				});
			}
		});
		showRelationsButton.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				ExecutionEngine.execute(new Task() {
					public void execute() {
						controller.switchShowRelations();
					}	
				});
			}
		});
	}

	public void setController(MMEditorController controller) {
		this.controller = controller;
		// Registered while holding the listener list's lock, so adding does not overlap other
		// access that holds the same lock.
		synchronized (controller.editChangedListeners) {
			controller.editChangedListeners.add(new MMEditorController.IEditChangedListener() {
				public void editableChanged() {
					setButtonState();
				}
			});
		}
		setButtonState();
	}
	
	private void setButtonState() {
		boolean editAble = controller.isEditAble();
		editButton.setVisible(editAble);
		// The active state is set only while the button is visible.
		if (editAble)
			editButton.setActive(controller.isEditEnabled());
	}

	public void addTab(ViewTab tab, int index) {
		// Remembers the tab whose view is the tabular editor, so layout can show the relations
		// button only for it.
		if (tab.view instanceof MetamodelTabularEditor)
			tabularTab = tab;
		super.addTab(tab, index);
	}
}
