package de.evbenia.model.ui.rule.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.TextEditorPopup;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.text.managed.ManagedText;
import de.evbenia.core.ui.text.managed.ProposalPane;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.ui.rule.control.IRuleFacade;

/**
 * A text popup used for editing rule texts. Provide a {@link de.evbenia.core.ui.text.managed.ProposalPane} that
 * supports expressions for moving along association/navigation rule paths. Moving the focus
 * out of the popup causes the current text to be applied. The content assist popup is only closed when the main popup closes
 * and not when moving the focus to the content assist pane.
 */
public class NavRuleEditorPopup extends TextEditorPopup {
	protected IRuleFacade facade;

	@Override
	protected Text createText() {
		return new ManagedText(true);
	}
	
	/**
	 * Starts the edit process for {@code facade}, if necessary some operations are performed to enable
	 * editing if that is not the case already.
	 * 
	 * @param parent
	 * 		Parent of this text figure, required to set the resulting bounds for this figure
	 * @param facade
	 * 		Facade representing the expression to edit
	 * @param me
	 * 		mouse event that starts the editing
	 */
	public void startEditing(Figure parent, IRuleFacade facade, MouseEvent me) {
		// Editing is prepared before the rule manager is fetched and handed to the text. The
		// manager and its text read below therefore reflect the prepared state; without a
		// manager the text starts empty.
		facade.prepareEditing();			
		NavRuleManager ruleMgr = facade.getRuleManager();
		((ManagedText) text).setManager(ruleMgr);
		// The parent bounds are copied so that translating them does not move the parent. The
		// mouse location is translated in place, so the caller's event is changed.
		Rectangle bnds = parent.bounds.getCopy();
		parent.translateFromParent(bnds);
		parent.translateFromParent(me.loc);
		startEditing(parent, ruleMgr != null ? ruleMgr.getText() : "", bnds, me);
	}
	
	@Override
	protected void handleTextFocusLost(FocusEvent fe) {
		// Focus moving to the popup itself, or to any figure inside the proposal pane, keeps
		// editing open. Any other gainer applies the text, including a null gainer.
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
	
	@Override
	public boolean shouldClose(Point loc) {
		ProposalPane pane = ((ManagedText) text).proposalPane;
		if (pane != null) {
			// The location is copied so the translation into pane coordinates does not alter the
			// caller's point.
			Point pt = new Point(loc);
			pane.translateToRelative(pt);
			if (pane.bounds.contains(pt)) { // mouse is over proposal pane
				return false;
			}
		}
		return super.shouldClose(loc);
	}
	
	@Override
	public void close() {
		// The proposal pane does not close on focus changes, so it has to be closed here before
		// the popup.
		if (((ManagedText) text).proposalPane != null) {
			((ManagedText) text).proposalPane.close();
		}
		super.close();
	}
}
