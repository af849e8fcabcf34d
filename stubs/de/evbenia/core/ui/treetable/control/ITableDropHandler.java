/* Stand-in for the platform library's ITableDropHandler: moves lines dropped within a tree table. */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;

/**
 * Connector part that handles lines dragged within its table.
 */
public interface ITableDropHandler {

	/** Drop position: insert before the target line. */
	int BEFORE = 2;
	/** Drop position: insert after the target line. */
	int AFTER = 4;

	/** Returns {@code true} if the dragged elements may be dropped at all. */
	boolean canBeDropped(ActivityContext sourceCtx);

	/** Returns {@code true} if the dragged elements may be dropped on the target. */
	boolean isInsertEnabled(ActivityContext sourceCtx, ActivityContext targetCtx);

	/**
	 * Moves the dragged elements.
	 * 
	 * @param relPt
	 * 		drop point relative to the target line
	 * @param pos
	 * 		{@link #BEFORE} or {@link #AFTER} the target
	 */
	void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt,
			boolean copy, boolean link, int pos);
}
