package de.evbenia.model.ui.rule.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.text.managed.ManagedText;
import de.evbenia.core.ui.text.managed.ProposalPane;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * Editor text for rule expressions supporting content assist, see {@link NavRuleEditorPopup} for
 * more details.
 */
public class NavRuleEditorTemplate extends FreeTextEditorTemplate {
	protected IRuleFacade facade;
	
	@Override
	protected Text createText() {
		return new ManagedText(true);
	}
	
	@Override
	public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
		// Data of the cell is preferred. The data of its line is used when the cell has no data or
		// its data is null.
		Object data = cell.data != null ? cell.data.getData() : null;
		if (data == null) {
			data = cell.line.data.getData();
		}
		// Only a rule facade sets the text's manager, and this happens before super.startEditing
		// so the manager is present when editing begins. Other data clears the facade and manager
		// of the cell edited before.
		if (data instanceof IRuleFacade) {
			facade = (IRuleFacade) data;
			facade.prepareEditing();
			((ManagedText) text).setManager(facade.getRuleManager());
		} else {
			facade = null;
			((ManagedText) text).setManager(null);
		}
		super.startEditing(me, refreshHandler);
	}
	
	@Override
	protected String getTextToEdit() {
		// Without a facade or its manager the editor starts with an empty text.
		return facade != null && facade.getRuleManager() != null ? facade.getRuleManager().getText() : "";
	}
	
	@Override
	public void cleanup() {
		// The proposal pane stays open across focus changes, so it is closed before the template's
		// own cleanup.
		if (((ManagedText) text).proposalPane != null) {
			((ManagedText) text).proposalPane.close();
		}
		super.cleanup();
	}
	
	@Override
	public boolean shouldClose(Point loc) {
		ProposalPane pane = ((ManagedText) text).proposalPane;
		if (pane != null) {
			Point pt = new Point(loc);
			pane.translateToRelative(pt);
			if (pane.bounds.contains(pt)) { // mouse is over proposal pane
				return false;
			}
		}
		return super.shouldClose(loc);
	}
	
	@Override
	protected void handleTextFocusLost(FocusEvent fe) {
		// This is the same focus rule as in NavRuleEditorPopup. Only focus leaving both the
		// template and the proposal pane applies the text.
		Figure fig = fe.gainer;
		if (fig == this) {
			return;
		}
		while (fig != null) {
			if (fig == ((ManagedText) text).proposalPane) {
				return;
			}
			fig = fig.parent;
		}
		text.applyEditorValue();
	}
}
