/* Stand-in for the platform library's ManagedText: a rule text edited through its manager, with completions. */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.text.Text;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ruleparsing.process.NavRuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A text whose value belongs to a rule manager: applying hands the text to the manager,
 * cancelling resets the manager. While editing, the {@link #proposalPane} offers the property
 * names that may follow at the caret (and the base type name as first word); Up and Down choose,
 * Enter takes the chosen one, Escape closes the pane.
 */
public class ManagedText extends Text {
	/** The open completion list, null while none is shown. */
	public ProposalPane proposalPane;
	private NavRuleManager manager;

	public ManagedText(boolean multiline) {
		super(multiline);
	}

	public void setManager(NavRuleManager manager) {
		this.manager = manager;
		if (manager != null)
			manager.rememberCurrentText();
	}

	public boolean applyEditorValue() {
		closeProposals();
		if (manager != null)
			manager.applyText(getText());
		return super.applyEditorValue();
	}

	public void cancelEditing() {
		closeProposals();
		if (manager != null)
			manager.reset();
		super.cancelEditing();
	}

	private void closeProposals() {
		if (proposalPane != null)
			proposalPane.close();
	}

	protected void handleKey(KeyEvent ke) {
		int code = ke.keyCode;
		if (proposalPane != null) {
			if (code == java.awt.event.KeyEvent.VK_UP || code == java.awt.event.KeyEvent.VK_DOWN) {
				int n = proposalPane.proposals.size();
				proposalPane.selected = (proposalPane.selected + (code == java.awt.event.KeyEvent.VK_UP ? n - 1 : 1)) % n;
				proposalPane.repaint();
				ke.consume();
				return;
			}
			if (ke.character == '\n' || ke.character == '\r') {
				takeProposal();
				ke.consume();
				return;
			}
			if (ke.character == 27) {
				closeProposals();
				ke.consume();
				return;
			}
		}
		super.handleKey(ke);
		if (editing)
			updateProposals();
	}

	/** Replaces the word at the caret by the chosen proposal. */
	void takeProposal() {
		String p = proposalPane.getSelected();
		selHandler.anchor = selHandler.caret - currentWord().length();
		insert(p);
		closeProposals();
		requestFocus();
	}

	private String currentWord() {
		int i = selHandler.caret;
		while (i > 0 && Character.isJavaIdentifierPart(text.charAt(i - 1)))
			i--;
		return text.substring(i, selHandler.caret);
	}

	/** Opens, updates or closes the proposals for the word at the caret. */
	private void updateProposals() {
		List<String> proposals = manager != null ? getProposals() : new ArrayList<>();
		if (proposals.isEmpty()) {
			closeProposals();
			return;
		}
		if (proposalPane == null)
			proposalPane = new ProposalPane(this);
		Rectangle r = bounds.getCopy();
		translateToRoot(r);
		proposalPane.show(proposals, r.getBottomLeft());
	}

	/** @return the names that may stand at the caret and start with the word there */
	private List<String> getProposals() {
		String word = currentWord();
		String before = text.substring(0, selHandler.caret - word.length()).trim();
		TypeDefinition base = manager.getBaseType(), type = base;
		List<String> names = new ArrayList<>();
		boolean first = before.isEmpty();
		if (!first) {
			if (!before.endsWith("."))
				return names;
			String[] parts = before.substring(0, before.length() - 1).split("\\.");
			for (int i = 0; i < parts.length && type != null; i++) {
				String part = parts[i].trim();
				PropertyDefinition pd = type.getPropDef(part);
				if (pd != null)
					type = pd.getType();
				else if (!(i == 0 && part.equals(base.getName())))
					type = null;
			}
		} else if (base != null)
			names.add(base.getName());
		if (type != null)
			for (PropertyDefinition pd : type.getPropDefs())
				names.add(pd.getName());
		names.removeIf(n -> !n.toLowerCase().startsWith(word.toLowerCase()) || n.equals(word));
		return names;
	}
}
