/* Stand-in for the platform library's ExplorerPane: the list of sections and entries at the left of a window. */
package de.evbenia.core.ui.workbench.explorer;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.view.ICellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * A one-column tree table of sections, each with its entries below it (see
 * {@link ExplorerLineElement}), shown in a strip of {@link #setExplorerWidth(int)} pixels.
 * Lines can be dragged onto others if the connector handles drops.
 */
public class ExplorerPane extends Figure {

	/** The table showing the lines. */
	public final TreeTable table = new TreeTable();

	private int explorerWidth = 200;

	public ExplorerPane() {
		opaque = true;
		bgColor = new RGB(236, 239, 243);
		table.bgColor = bgColor;
		table.makeSimpleList(false);
		table.dndEnabled = true;
		table.enterExitEnabled = true;
		ImageAdapter.adaptScrollbars(table.scrolledArea);
		add(table);
	}

	/** Sets the width the explorer takes in its window. */
	public void setExplorerWidth(int width) {
		explorerWidth = width;
		revalidate();
	}

	/** Sets the factory of the templates of the lines; to be set before the connector. */
	public void setTemplateFactory(ICellTemplateFactory factory) {
		table.templateFactory = factory;
	}

	/** Shows the lines of the connector, all sections expanded. */
	public void setConnector(IDataConnector connector) {
		table.init(connector);
		table.expandAll(true);
	}

	@Override
	protected void layout() {
		table.setBounds(0, 0, bounds.width, bounds.height);
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension(explorerWidth, hHint);
	}
}
