/*
 * A view tab drawn as a three-part image background with the view's title as a label; pressing it
 * makes it the active tab.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

/**
 * This class represents a single view tab for the metamodel editor.
 * It consists of a background and some text.
 */
public class MMEditorViewTab extends ViewTab {

	private static final int MM_TAB_RIGHT_MARGIN = 10;

	SwitchableImageFigure icon;
	public MMEditorViewTab(IViewArea view) {
		super(view, false);
		// Narrower right margin than the default, with no close control, since the super call
		// passes false.
		rightMargin = MM_TAB_RIGHT_MARGIN;
	}

	protected void createContent() {
		add(bg = new CompositeImageFigure());
		bg.setImages("activeTab_left", "activeTab_middle", "activeTab_right");

		add(text = new Label(view.getTitle()));
	}

	public boolean isActiveWindowTab() {
		return isActive();
	}
	
	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			// The press activates the tab and is consumed so it goes no further, then revalidation
			// lays the tabs out again for the new state.
			public void mousePressed(MouseEvent me) {
				setActive();
				me.consume();
				revalidate();
			}
		});
	}
}
