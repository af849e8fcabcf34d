/*
 * Frame for the metamodel editor whose tab pane is an MMEditorViewTabPane.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;

public class MMEditorViewFrame extends ViewFrame {

	protected ViewTabPane createViewTabPane() {
		return new MMEditorViewTabPane();
	}
	
}
