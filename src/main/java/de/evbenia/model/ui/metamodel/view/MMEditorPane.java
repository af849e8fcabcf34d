/*
 * Shows the metamodel as type and relation figures on an element pane inside a scalable viewport,
 * with a rotate handle figure over it. The two list refresh helpers turn the controller's visible
 * types and relations into figures, once in initialize and again on every modified notification. A
 * mouse press records where a drag started. A drag then either moves the pane or, when rotation is
 * armed, queues a rotate task on the execution engine. Release reports the net move or angle to
 * the controller. setController must run before initialize, because the listeners, refreshes and
 * drag handling all use the controller.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.facades.ListRefreshHelper;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Vector;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.viewport.ScaleableViewPort;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.control.RelationFacade;
import de.evbenia.model.ui.metamodel.control.RotationEvent;
import de.evbenia.model.ui.metamodel.control.RotationEventKey;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.persistence.state.StateManager;

import java.util.ArrayList;
import java.util.List;

public class MMEditorPane extends Figure implements IImageNames {

	/**
	 * State manager chapter and key under which closed() stores the rotate handle's x position and
	 * createContent reads it back.
	 */
	private static final String CHAPTER = "metaModel";
	private static final String KEY = "rotateImagePos";

	private MMEditorController controller;

	private ScaleableViewPort viewPort;
	
	public MMElementPane pane;
	public RotateFigure rotateFigure = new RotateFigure();
	
	/**
	 * Kept false until initialize finishes, so paint draws nothing before the figures exist.
	 */
	private boolean initialized;
	
	/**
	 * Type figures created by typeRefresher but not yet added to the pane; refresh drains this
	 * queue in order.
	 */
	private List<TypeFigure> newTypes = new ArrayList<TypeFigure>();

	/**
	 * Guard that makes refresh return at once while initialize, another refresh or the new-type
	 * activity is running.
	 */
	private boolean		refreshing;
	
	public MMEditorPane() {
		createContent();
	}
	
	/**
	 * Both hookListeners and fillContextMenu read the controller (for example
	 * controller.MODIFIED), so it is assigned first.
	 */
	public void setController(MMEditorController control) {
		controller = control;
		hookListeners();
		fillContextMenu();
	}
	
	protected void createContent() {
		add(viewPort = new ScaleableViewPort());
		viewPort.add(pane = new MMElementPane());
		ImageAdapter.adaptScrollbars(viewPort);
		
		add(rotateFigure);

		int x = StateManager.getDefault().getInt(CHAPTER, KEY);
		// Only a non-negative stored x is applied, and y is set to 1 so that positionRotateFigure,
		// which keeps an x only when y is non-zero, respects the restored position.
		if (x >= 0)
			rotateFigure.setLocation(new Point(x, 1));
	}
	
	@Override
	public double getScale() {
		return pane.getScale();
	}
	
	/**
	 * Paint stays off while the scale changes and is turned back on in finally, even if a step
	 * throws. The scale is compared after setScaleChecked because the requested value may not be
	 * the one applied; the controller is told only when it really changed. The pane is then
	 * centred if it fits entirely, otherwise its bounds are adjusted.
	 */
	public void setScale(double scale) {
		try {
			enablePaint(false);
			double oldScale = pane.getScale();
			pane.setScaleChecked(scale);
	
			double newScale = pane.getScale();
			if (newScale != oldScale) {
				Point oldLoc = pane.bounds.getLocation();
				controller.zoomed(newScale, oldScale, oldLoc);
				if (pane.isFullyShown()) {
					centerFigures();
				} else {
					pane.adjustPaneBounds(getScaledViewPortSize());
				}
			}
		} finally {
			revalidate();
			repaint();
			enablePaint(true);
		}
	}
	
	public void closed() {
		StateManager.getDefault().add(CHAPTER, KEY, rotateFigure.bounds.x + "");
	}

	boolean positioned = false;
	@Override
	public void validate() {
		// The handle is placed on the first validate and again while the horizontal scrollbar
		// still has zero height.
		boolean doit = (!positioned ||  viewPort.hori.bounds.height == 0);
		Dimension rSize = rotateFigure.getPreferredSize();
		super.validate();
		if (doit) {
			positionRotateFigure(rSize);
			positioned = true;
		}
	}
	
	protected void layout() {
		viewPort.setSize(bounds.getSize());
	}

	private void centerFigures() {
		pane.centerElements(getScaledViewPortSize());
	}
	
	/**
	 * Returns the viewport's inner area with the scrollbar thicknesses removed, in unscaled pane
	 * units. For an 800x600 viewport, scrollbars 15 thick and scale 2, that is 785x585 times 0.5,
	 * about 392x292.
	 */
	private Dimension getScaledViewPortSize() {
		Dimension viewPortSize = viewPort.bounds.getSize();
		return viewPortSize.shrink(viewPort.vert.thickness, viewPort.hori.thickness).scale(1 / viewPort.getScale());
	}
	
	private void positionRotateFigure(Dimension size) {
		// Starts from the bottom-right corner, less the handle size and the scrollbar widths. A
		// handle already placed (y non-zero) keeps its x when that x lies left of this spot;
		// otherwise it snaps to the right edge.
		Point loc = bounds.getBottomRight().translate(-size.width - viewPort.vert.bounds.width, -size.height - viewPort.hori.bounds.height);
		if (rotateFigure.bounds.y != 0 && rotateFigure.bounds.x < loc.x)
			loc.x = rotateFigure.bounds.x;
		rotateFigure.setBounds(loc, size);
	}
	
	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		// Over the handle, a press that hits the handle itself arms rotation and goes to
		// this pane; figures drawn above the handle keep their events.
		if (rotateFigure.bounds.contains(loc)) {
			// Check, if Mouse on figure is allowed
			if (eventType == MouseEvent.PRESSED) {
				Figure target = super.getRespondingFigure(loc, eventType);
				if (target != rotateFigure)
					return target;
				rotate = true;
				return this;
			} else if (eventType == MouseEvent.HOVER) {
				// Hovering over the handle always targets it; other event types over the handle
				// fall through to the normal lookup below.
				return rotateFigure;
			}
		}
		
		Figure target = super.getRespondingFigure(loc, eventType);
		// Events on empty viewport or pane area, and every wheel event, go to this pane so its
		// listener can drag and zoom.
		if (target == viewPort || target == pane || eventType == MouseEvent.WHEEL)
			return this;
		return target;
	}
		
	public void paint(Graphics graphics) {
		if (initialized) {
			super.paint(graphics);
		}
	}

	/**
	 * Builds a figure for every visible type, sized to its preferred size, then the relation
	 * figures, and centres them. The figures are added directly, so the refreshing flag keeps
	 * notification-driven refreshes out until initialized is set in finally.
	 */
	public void initialize() {
		try {
			refreshing = true;
			List<TypeFigure> figures = new ArrayList<TypeFigure>();
			typeRefresher.refresh(controller.getVisibleTypes(), figures);
			// Figures made by createNewFacade are also queued in newTypes; clearing it stops a
			// later refresh from adding them again.
			newTypes.clear();
			for (TypeFigure type : figures) {
				pane.add(type);
				type.setSize(type.getPreferredSize());
			}
			relRefresher.refresh(controller.getVisibleRelations(), pane.getRelationFigures());
			centerFigures();
			
			double fullScale = pane.getFullScale();
			// Only a full scale below 1 is applied, so the view zooms out to fit the content but
			// never zooms in.
			if(fullScale < 1.0d) {
				pane.setScaleChecked(fullScale);
			}
				
		} finally {
			refreshing = false;
			initialized = true;
		}
	}

	/**
	 * Skipped while another refresh is running or before the viewport has a size. Existing figures
	 * and still-queued new ones are reconciled with the visible types. Each new figure is added,
	 * validated and placed, then figures are sorted and relations refreshed. Revalidation happens
	 * after the guard is reset.
	 */
	private synchronized void refresh() {
		if (refreshing || viewPort.bounds.isEmpty())
			return;
		try{
			refreshing = true;
			List<TypeFigure> figures = new ArrayList<TypeFigure>();
			figures.addAll(pane.getTypeFigures());
			// Queued figures are included so the helper treats them as present and does not create
			// them a second time.
			figures.addAll(newTypes);
			typeRefresher.refresh(controller.getVisibleTypes(), figures);
			
			// Show edit dialog for newly generated type
			while (!newTypes.isEmpty()) {
				TypeFigure type = newTypes.remove(0);
				pane.add(type);
				pane.validate();
				pane.adjustPositionForNewType(type);
				// newType is cleared only once its popup opens; while the pane is not showing it
				// stays set for a later refresh.
				if (pane.isShowing() && type.facade == newType) {
					// Editor view may be invisible
					type.showEditPopup();
					newType = null;
				}
			}
			pane.sortFigures();
			relRefresher.refresh(controller.getVisibleRelations(), pane.getRelationFigures());
		} finally {
			refreshing = false;
		}
		this.revalidateAndPaint();
	}
	
	/**
	 * A new type figure is reused from pane.typeCache when one was removed earlier, otherwise it
	 * is built and its content created; either way it is queued in newTypes. A removed figure is
	 * detached with its props container, cached for reuse and dropped from the queue.
	 */
	private ListRefreshHelper<TypeFacade, TypeFigure> typeRefresher =
		new ListRefreshHelper<TypeFacade, TypeFigure>() {
			protected TypeFigure createNewFacade(TypeFacade facade) {
				TypeFigure type = pane.typeCache.get(facade);
				if (type == null) {
					type = new TypeFigure(facade);
					type.createContent();
				}
				newTypes.add(type);
				return type;
			}
			protected void notifyRemoved(TypeFigure type) {
				pane.remove(type);
				pane.typeCache.put(type.facade, type);
				pane.remove(type.propsContainer);
				newTypes.remove(type);
			}
	};
	
	private ListRefreshHelper<RelationFacade, RelationFigure> relRefresher =
		new ListRefreshHelper<RelationFacade, RelationFigure>() {
		protected RelationFigure createNewFacade(RelationFacade facade) {
			RelationFigure rel;
			// Relation figures are inserted at child index 0, ahead of the type figures. Removed
			// ones are disposed rather than cached.
			pane.add(0, rel = new RelationFigure(facade));
			return rel;
		}
		protected void notifyRemoved(RelationFigure rel) {
			rel.dispose();
		}
	};
	
	/**
	 * start is the last drag point and is null when no press is active; oldLoc is the pane
	 * location at the press, and center is the viewport centre that rotation angles are measured
	 * around. loc is the newest drag point, read by rotateTask.
	 */
	private Point start, oldLoc;
	/**
	 * rotate makes a drag rotate instead of move; rotating is true while a rotateTask is queued or
	 * running, so only one is pending at a time.
	 */
	private boolean rotate, rotating;
	private Point center;
	private Point loc;
	/**
	 * pane.totalAlpha at the press, compared with the final total in finishDrag.
	 */
	private double alpha;

	/**
	 * Hook mouse listener to layer
	 */
	protected void hookListeners() {

		addMouseListener(new MouseListener() {
		
			public void mousePressed(MouseEvent me) {
				start = me.getLocation(); 
				oldLoc = pane.bounds.getLocation();
				alpha = pane.totalAlpha;
				pane.calculateRotationCenter();
				center = viewPort.bounds.getCenter();
				// Holding ctrl also arms rotation, besides a press on the handle.
				rotate = rotate | me.ctrl;
				if (me.button == 1)
					me.consume();
			}

			public void mouseReleased(MouseEvent me) {
				// Called before the reset below, because finishDrag reads rotate and oldLoc.
				finishDrag(me.getLocation());
				rotate = false;
				start = null;
				oldLoc = null;
			}

			public void mouseWheelRotated(MouseWheelEvent me) {
			
				// Wheel clicks are negated before they are passed to getIncrementedScale.
				setScale(pane.getIncrementedScale(-me.clicks));
			}
			public void mouseDragged(MouseEvent me) {		
				// Drags count only after a recorded press and only with button 1.
				if (start == null || me.button != 1)
					return;
				doDrag(me);
				repaint();
			}

		});

		// Adapt rotate image position to current figure bounds (for window resize)
		addFigureMoveListener(new IFigureMoveListener() {
			public void coordinateSystemChanged(Figure reference) {
				positionRotateFigure(rotateFigure.getPreferredSize());
			}
		});

		// Refresh when the model is modified
		Notifier.addListener(new Listener(this, controller.MODIFIED) {
			public void handleEvent(Notifier.Notification event) {
				refresh();
			}
		});
		
		// Reposition data decides the reaction: a TypeFacade moves its figure to its reference
		// position, a Double rotates by that angle, and a RotationEvent animates a move or a zoom.
		// Each animation blocks this handler until it finishes.
		Notifier.addListener(new Listener(this, controller.REPOSITION, 4) {
			public void handleEvent(Notifier.Notification event) {
				if (event.data instanceof TypeFacade) {
					TypeFacade facade = (TypeFacade)event.data;
					TypeFigure figure = pane.findType(facade);
					Point newLoc = pane.getReferencePositionForFacadeLocation(figure);
					figure.setLocation(newLoc);
				} else if (event.data instanceof Double) {
					startRotateAnimation((Double)event.data);
				} else if (event.data instanceof RotationEvent) {
					RotationEvent ev = (RotationEvent)event.data;
					switch (ev.key) {
					case moved:
						startTranslateAnimation(ev);
						break;
					case zoomed:
						startScaleAnimation(ev);
						break;
					}
				}
			}
		});
	}

	/**
	 * Move pane or rotate types
	 * @param me event
	 */
	private void doDrag(MouseEvent me) {

		Dimension diff = me.getLocation().getDifference(start);
		if (rotate) {
			loc = me.getLocation();
			if (!rotating) {
				rotating = true;
				// Later drags only update loc while this task is pending.
				ExecutionEngine.execute(rotateTask);
			}
		} else {
			// Moves are incremental: start is advanced each time, so the next difference is
			// measured from this point.
			pane.move(diff);
			start = me.getLocation();
		}
	}

	/**
	 * Measures the angle between the vectors from the centre to start and to the newest point, and
	 * rotates the pane by the difference. start is then advanced unless a release has already
	 * nulled it. rotating is cleared in finally so the next drag can queue the task again.
	 */
	Task rotateTask = new Task() {
		@Override
		public void execute() {
			try {
				Point s = start;
				if (s != null) {
					s = s.getCopy();
					Point e = loc;
					Point nextStart = e.getCopy();
					Vector pStart = new Vector(center.x, - 2 * center.y, s.x, -2 * s.y);
					Vector pEnd = new Vector(center.x, -2 * center.y, e.x, -2 * e.y);
					double alpha = pEnd.angle - pStart.angle;
					
					if (alpha != 0)
						pane.rotate(alpha);
			
					// Check since may have been reseted due to mouse release
					if (start != null)
						start = nextStart;
				}
				
			} finally {
				rotating = false;
			}
		}
	};
	/**
	 * Inform controller about drag result
	 * @param loc
	 */
	private void finishDrag(Point loc) {
		if (rotate) {
			// The net angle is folded into the range -π to π: going from 0.1 to 6.2 gives 6.1,
			// which becomes 6.1 - 2π, about -0.18.
			double dAlpha = pane.totalAlpha - alpha;
			if (dAlpha > +Math.PI)
				dAlpha -= 2 * Math.PI;
			else if (dAlpha < -Math.PI)
				dAlpha += 2 * Math.PI;
			controller.rotated(dAlpha);
			pane.adjustPaneBounds(getScaledViewPortSize());
		} else {
			// A move is reported, with the press location, only if the pane really ended somewhere
			// else.
			if (oldLoc != null && !pane.bounds.getLocation().equals(oldLoc))
				controller.moved(oldLoc);
		}
	}

	/**
	 * Fill context menu
	 */
	private void fillContextMenu() {
		// Entries appear only while editing is enabled; the menu with its single new-type activity
		// is built on first request and then reused.
		menuEntries = new MenuElementContainer(new IActivityProvider() {
			MenuElementContainer menu;
			public boolean hasEntries(ActivityContext context) {
				return controller.isEditEnabled();
			}
			public MenuElementContainer getEntries(ActivityContext context) {
				if (menu == null) {
					menu = new MenuElementContainer();
					Activity icon = new Activity(I18NKeys.newType) {
						public void run() {
							pane.translateFromParent(contextMenuOpenPosition);
							// Remembered so refresh opens the edit popup once the new type's
							// figure exists; the refresh that createType sends is skipped until then.
							refreshing = true;
							newType = controller.createType(pane.getReferencePosition(contextMenuOpenPosition));
							refreshing = false;
							// Fired after refreshing is reset, so the guard does not skip the
							// refresh triggered by the modified listener.
							controller.fireModified(newType);
						}
					};
					icon.image = "new";
					menu.addElement(icon);
				}
				return menu;
			}
		});
	}

	private Animation animation = new Animation();
	private TypeFacade newType;
	
	/**
	 * Starts a 500-duration rotation around the freshly computed centre and waits on the action
	 * until finished() notifies it.
	 */
	private void startRotateAnimation(double alpha) {
		RotateAction action = new RotateAction(); 
		action.alpha = alpha;
		action.duration = 500;
		pane.calculateRotationCenter();
		synchronized (action) {
			try {
				animation.start(action);
				action.wait();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * velocity counts down toward 0 from the starting value of last, 1000. Each step rotates by
	 * the drop since the previous step times alpha/1000. With alpha 0.5, a drop from 1000 to 600
	 * rotates 0.2, and the steps add up to alpha once velocity reaches 0.
	 */
	class RotateAction extends Action {
		double last = 1000;
		double alpha;
		public boolean step(long velocity, long stepTime) {
			double diff = (last - velocity) * alpha / 1000;
			last = velocity;
			pane.rotate(diff);
			repaint();
			if (velocity != 0)
				return true;
			return false;
		}
		public void finished() {
			synchronized (this) {
				notifyAll();
			}
		}
	}
	
	
	private void startTranslateAnimation(RotationEvent ev) {
		TranslateAction action = new TranslateAction();
		action.duration = 500;
		action.ev = ev;
		// oldPos was captured by the constructor, so diff is the full offset from the current pane
		// location to the target.
		action.diff = ev.loc.getDifference(action.oldPos);
		
		synchronized (action) {
			try {
				animation.start(action);
				action.wait();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Each step moves by the truncated share of diff; for a width of 101 and a drop from 1000 to
	 * 500, that is 50. finished() then sets the exact target to cover the lost remainders. It
	 * stores the old position in ev.loc, so the event afterwards describes the reverse move.
	 */
	class TranslateAction extends Action {
		double last = 1000;
		RotationEvent ev;
		Dimension diff;
		Point oldPos;
		
		TranslateAction() {
			oldPos = pane.bounds.getLocation();
		}
		
		public boolean step(long velocity, long stepTime) {
			int diffw = (int)((last - velocity) * diff.width / 1000);
			int diffh = (int)((last - velocity) * diff.height / 1000);
			last = velocity;
			pane.setLocation(pane.bounds.getLocation().translate(new Dimension(diffw, diffh)));
			repaint();
			if (velocity != 0)
				return true;
			return false;
		}
		
		public void finished() {
			pane.setLocation(ev.loc);
			ev.loc = oldPos;
			synchronized (this) {
				notifyAll();
			}
		}
	}
	
	private void startScaleAnimation(RotationEvent ev) {
		ScaleAction action = new ScaleAction();
		action.duration = 500;
		action.ev = ev;
		action.diff = ev.loc.getDifference(action.oldPos);
		
		synchronized (action) {
			try {
				animation.start(action);
				action.wait();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Scales linearly from oldScale to ev.value as velocity falls: from 1 to 2 at velocity 250
	 * gives 1.75. The step leaves the location alone. finished() sets the final scale on the
	 * viewport, stores the old scale in ev.value, then lets the parent set the location and wake
	 * the waiter.
	 */
	class ScaleAction extends TranslateAction {
		double oldScale;
		
		ScaleAction() {
			oldScale = pane.getScale();
		}
		
		@Override
		public boolean step(long velocity, long stepTime) {
			double newScale = (1000 - velocity) * (ev.value - oldScale) / 1000 + oldScale;
			pane.setScaleChecked(newScale);
			if (velocity != 0)
				return true;
			return false;
		}

		@Override
		public void finished() {
			viewPort.setScale(ev.value);
			ev.value = oldScale;
			super.finished();
		}

	}
}
