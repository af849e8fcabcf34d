/*
 * Stacks the property figures of one type figure below it and animates how far they overlap, so
 * the list can expand or collapse. refresh rebuilds the children from the facade's visible
 * properties while the refreshing flag holds off validation. A move listener on the type keeps the
 * container under the type's bottom-left corner. startAnimation flips type.collapsed and lets
 * animAction drive overlap, which both layout and getPreferredSize read.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;

import java.util.List;

public class PropertyContainer extends Figure {
	
	public static final int INSET_H = 13;
	public static final int OVERLAP = 2;
	
	private final TypeFigure type;
	public final Animation animation = new Animation();
	public int overlap = OVERLAP;
	public boolean refreshing;
	
	public PropertyContainer(TypeFigure type) {
		this.type = type;
		setVisible(false);
		hookListeners();
	}
	
	@Override
	public void validate() {
		// Skipped while refresh adds and removes children; refresh revalidates once when it is
		// done.
		if (!refreshing)
			super.validate();
	}
	
	@Override
	protected void layout() {
		int i = 0;
		for (Figure child : children) {
			PropertyFigure prop = (PropertyFigure) child;
			Dimension pSize = prop.getPreferredSize();
			pSize.width = Math.max(bounds.width, pSize.width);
			// The first child goes lowest and the last at y=0. With 3 children, overlap 2 and
			// height h, child 0 sits at y=2*(h-15), child 1 at h-15 and child 2 at 0.
			Point loc = new Point(0, 
					(children.size() - i++ -1) * (pSize.height - INSET_H - overlap));
			prop.setBounds(loc, pSize);
		}		
	}
	
	/**
	 * Widens the container to at least width and returns the width applied, which may be larger
	 * than the one passed in.
	 */
	public int adaptPropsContainerSize(int width) {
		Dimension pSize = getPreferredSize();
		width = Math.max(width, pSize.width);			
		pSize.width = width;
		setSize(pSize);
		return width;
	}
	
	@Override
	public final Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = new Dimension();
		
		for (Figure child : children)
			size.width = Math.max(size.width, ((PropertyFigure) child).getPreferredSize().width);
					
		// For n children this is HEIGHT+(n-1)*(37-overlap); with n=3 and overlap 2 that is
		// HEIGHT+70. With overlap 37 it collapses to a single HEIGHT.
		size.height = children.isEmpty() ? 0 : 
			 	PropertyFigure.HEIGHT + 
				(children.size() > 1 ? (children.size()-1) * (37 - overlap) : 0);
		
		return size;
	}
	
	public void adaptLocation() {
		Point loc = type.bounds.getBottomLeft();
		// Moves up by INSET_H+overlap so the top property tucks under the type's lower edge.
		loc.y -= INSET_H + overlap;
		setLocation(loc);
	}
	
	public void refresh() {
		refreshing = true;
		try {
			List<PropertyFacade> fProps = type.facade.getVisibleProperties();
			int size = fProps.size();

			// Surplus children are removed from the end first. The survivors are reused from the
			// highest index down, and new figures are inserted at index 0.
			int i = children.size();
			while (i > size)
				remove(children.get(--i));

			PropertyFigure prop = null;
			for (PropertyFacade facade : fProps) {
				if (facade == null) {
					Logger.logInternalError(this, "Achtung leere property-facade für " + type.facade.name, null);
					continue;
				}

				// Example: 2 children and 3 facades give facade 0 to child 1 and facade 1 to child
				// 0. A new figure is then added at index 0 for facade 2.
				if (i > 0)
					prop = (PropertyFigure) children.get(--i);
				else
					add(0, prop = new PropertyFigure(type));

				prop.refresh(facade);
			}
		} finally {
			// In finally, so the flag is cleared and the layout refreshed even if a facade refresh
			// throws.
			refreshing = false;
			revalidate();
			repaint();
		}
	}
	
	private void hookListeners() {
		type.addFigureMoveListener(new FigureMoveListener() {
			public void coordinateSystemChanged(Figure source) {
				adaptLocation();				
			}
		});
	}

	public void startAnimation() {
		type.collapsed = !type.collapsed;
		
		// When expanding, the stack starts fully overlapped, with zero spacing in
		// getPreferredSize, before the animation spreads it out.
		if (!type.collapsed)			
			overlap = 37;
		
		setVisible(true);
		animAction.duration = 300;
		animation.start(animAction);
	}

	Action animAction = new Action() {
		@Override
		public boolean step(long velocity, long elapsed) {
			// The step runs until velocity reaches 0. At that point expanding ends with overlap
			// clamped to OVERLAP, and collapsing ends at HEIGHT-INSET_H.
			double scale = !type.collapsed ? velocity / 1000.0 : (1000.0 - velocity) / 1000.0;

			overlap = (int) (PropertyFigure.HEIGHT * scale) - INSET_H;
			if (overlap < OVERLAP)
				overlap = OVERLAP;
			
			invalidateTree();			
			revalidate();
			repaint();
			type.repaint();
			
			return velocity != 0;
		}		
		@Override
		public void finished() {
			// Hidden only after a collapse, so an expanded list stays visible.
			if (type.collapsed)
				setVisible(false);				
		}
	};

}
