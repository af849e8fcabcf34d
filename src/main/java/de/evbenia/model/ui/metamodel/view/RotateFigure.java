/*
 * Shows a rotate image with a handle centered below it, and lets the user drag the handle to slide
 * the whole figure horizontally inside its parent. Presses inside the handle go to the handle;
 * presses elsewhere in the figure go to the figure itself. The tooltip changes in the same way. A
 * press on the handle records the pointer position in `start`. Each drag moves the figure by the
 * horizontal change since the last step, and a release ends the drag.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

import java.util.Collection;

public class RotateFigure extends Figure implements IImageNames {
	
	public static final String FIGURE_KEY = "Rotate figure";

	private ImageFigure rotate;
	private ImageFigure handle;
	/**
	 * Pointer position in parent coordinates at the last handle press or drag step. It is null
	 * when no drag is active, so drags without a preceding press on the handle are ignored.
	 */
	private Point start;

	public RotateFigure() {
		createContent();
		hookListeners();
	}

	private void createContent() {
		add(rotate = new ImageFigure("3Darrow"));
		
		add(handle = new ImageFigure("rotateHandle"));
	}

	protected void layout() {
		rotate.setSize(rotate.getPreferredSize());
		
		Dimension hSize = handle.getPreferredSize();
		// Puts the handle directly below the rotate image and centers it horizontally. For
		// example, a figure width of 60 and a handle width of 20 give an x offset of 20.
		handle.setBounds(
				rotate.bounds.getBottomLeft().translate((bounds.width - hSize.width) / 2, 0),
				hSize);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = rotate.getPreferredSize();
		size.height += handle.getPreferredSize().height;
		return size;
	}

	/*
	 * Overridden so that for a press the handle responds
	 * inside its bounds and this figure everywhere else
	 */
	@Override
	public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
		if(!bounds.contains(loc))
			return null;
		
		// all other event types are handled as usual
		if(eventType != MouseEvent.PRESSED)
			return super.getRespondingFigure(loc, eventType, ignoredFigures);
		
		// Converts the point to local coordinates so it can be compared with the handle's bounds.
		translateFromParent(loc);
		return handle.bounds.contains(loc) ? handle : this;
	}
	
	/*
	 * Overridden to return the correct tooltip
	 */
	@Override
	public I18NKeys getToolTip(MouseEvent me) {
		Point loc = me.getLocation();
		translateFromParent(loc);
		return handle.bounds.contains(loc) ? I18NKeys.moveRotateFigure : I18NKeys.rotateRotateFigure;
	}
	
	private void hookListeners() {
		handle.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				start = me.getLocation();
				translateToParent(start);
				if(me.button == 1) me.consume();
			}
			public void mouseReleased(MouseEvent me) {
				start = null;
			}
			public void mouseDragged(MouseEvent me) {
				if(me.button != 1)
					return;
				if(start == null)
					return;
				
				Point loc = me.getLocation();
				translateToParent(loc);
				// The delta is the horizontal difference from the previous step, not from the
				// original press, so `start` is advanced to the current point after each step.
				int delta = loc.getDifference(start).width;
				start = loc;
				
				loc = bounds.getLocation().translate(delta, 0);
				// Rejects any move that would touch or cross the parent's edges. For a parent 500
				// wide and a figure 100 wide, only x values 1 to 399 are accepted.
				if(loc.x <= 0 || loc.x >= parent.bounds.width - bounds.width)
					return;

				setLocation(loc);
			}
		});
	}
}
