/* Stand-in for the platform library's SectionTemplate: the cell of a section heading in an explorer. */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.DefaultTextCellTemplate;

/**
 * Shows the name of a section in bold on a tinted band; a double click on it edits the name.
 */
public class SectionTemplate extends DefaultTextCellTemplate {

	private static final RGB BAND = new RGB(214, 221, 232);

	public SectionTemplate(TreeTable table) {
		super(table);
	}

	@Override
	protected void createContent() {
		super.createContent();
		text.setFont(FontManager.getFont(1.0, 1));
	}

	@Override
	public int getRequiredHeight() {
		return super.getRequiredHeight() + 6;
	}

	@Override
	public void paint(Graphics g) {
		g.setBackground(BAND);
		g.fillRectangle(bounds);
		super.paint(g);
	}
}
