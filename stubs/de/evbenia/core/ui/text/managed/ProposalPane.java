/* Stand-in for the platform library's ProposalPane: the list of completions below a managed text. */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the completions for the word at the caret of a {@link ManagedText}; clicking one (or
 * Enter on the chosen one) puts it into the text. The text opens and closes the pane; presses
 * elsewhere do not close it.
 */
public class ProposalPane extends PopupFigure {
	private static final RGB SELECTED = new RGB(200, 215, 240);
	private final ManagedText text;
	List<String> proposals = new ArrayList<>();
	int selected;

	ProposalPane(ManagedText text) {
		this.text = text;
		opaque = true;
		bgColor = new RGB(250, 250, 235);
		addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				int i = (me.loc.y - bounds.y - 1) / lineHeight();
				if (bounds.contains(me.loc) && i < proposals.size()) {
					selected = i;
					ProposalPane.this.text.takeProposal();
				}
			}
		});
	}

	/** Shows the proposals below the point given in root coordinates. */
	void show(List<String> proposals, Point below) {
		this.proposals = proposals;
		selected = 0;
		Dimension d = getPreferredSize();
		if (parent == null)
			openPopup(text, new Rectangle(below, d));
		else
			setBounds(new Rectangle(below, d));
		repaint();
	}

	String getSelected() {
		return proposals.get(selected);
	}

	public boolean shouldClose(Point loc) {
		return false;
	}

	public void close() {
		super.close();
		if (text.proposalPane == this)
			text.proposalPane = null;
	}

	private int lineHeight() {
		return Graphics.textExtent(" ", getFont()).height + 2;
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		int w = 60;
		for (String p : proposals)
			w = Math.max(w, Graphics.textExtent(p, getFont()).width + 10);
		return new Dimension(w, proposals.size() * lineHeight() + 2);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.pushState();
		g.clipRect(bounds);
		for (int i = 0; i < proposals.size(); i++) {
			Rectangle line = new Rectangle(bounds.x + 1, bounds.y + 1 + i * lineHeight(), bounds.width - 2, lineHeight());
			if (i == selected) {
				g.setBackground(SELECTED);
				g.fillRectangle(line);
			}
			g.setForeground(new RGB(0, 0, 0));
			g.drawText(proposals.get(i), line.x + 4, line.y + 1);
		}
		g.setForeground(new RGB(140, 140, 140));
		g.drawRectangle(bounds);
		g.popState();
	}
}
