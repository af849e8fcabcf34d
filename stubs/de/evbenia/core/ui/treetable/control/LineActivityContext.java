/* Stand-in for the platform library's LineActivityContext: the activity context of the selected table lines. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.ActivityContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity context of a tree table (for its context menu and for dragging): the data of the
 * selected lines, the first being the primary element, or none for the table's background.
 */
public class LineActivityContext extends ActivityContext {
	/** Line manager of the table. */
	public final LineManager mgr;
	/** The selected lines. */
	public final List<TreeLine> selectedLines;

	public LineActivityContext(LineManager mgr, List<TreeLine> lines) {
		super(lines.isEmpty() ? null : lines.get(0).data.getData());
		this.mgr = mgr;
		this.selectedLines = new ArrayList<>(lines);
		for (TreeLine line : lines) {
			if (!getElements().contains(line.data.getData())) {
				add(line.data.getData());
			}
		}
	}
}
