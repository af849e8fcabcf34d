package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.facades.IFacade;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.graphics.Vector;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.dnd.IDragSource;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ITrackedFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.figures.frames.MarginFrame;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.model.ui.metamodel.susan.TypePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Graphical representation of a JaCaMo-entity type on the query mm-pane.
 */
public class TypeFigure extends Figure implements IDragSource, IImageNames, ITrackedFigure, IFacade<TypeFacade> {
	/** Resize-trickers width at image borders. */
	private static final int HANDLE_THICKNESS = 10;
	/** Minimum width - for the mm-view. */
	public static final int MIN_WIDTH = 100;
	/** Minimum height - for the mm-view. */
	public static final int MIN_HEIGHT = 70;
	/** Y-position of the type-name - to reserve space for the expand property handle. */
	private static final int NAME_Y_POS = 30;
	/** Preferred text-margin. */
	private static final int TEXT_MARGIN = 10;
	/** Threshold for the release-event to be recognized as happening at the position of the press-event. */
	private static final int MOVE_THRESHOLD = 10;
	
	/** The facade backing this figure */
	public final TypeFacade facade;
	/** Resize-tracker - processing the user interactions with this figure. */
	public ResizeTracker resizeTracker;
	/** The background image. */
	private TypeBarrel bg;
	/** The name of this figure. */
	private Label name;
	/** The left and right handles allowing to start new connections from JaCaMo-type objects. */
	private RelationHandle relHandleLeft, relHandleRght;
	/** The button allowing to expand or collapse the JaCaMo-type properties. */
	private PropExpandHandle expandHandle;

	/** List of properties. */
	public PropertyContainer propsContainer;
	/** Popup-editor for this figure. */
	private TypeEditPopupFigure editFigure;
	/** Collapse-flag: shall we show the properties ? */
	public boolean collapsed = true;
	
	/** Polar-vector of the reference-point. */
	public Vector polar;
	/** Last position. */
	public Point lastLoc = new Point();
	/** Amount of relation-figures belonging to this type (either to the in-relations or the out-relations). */
	public int relationCount;
	/** Temp point to remember last location. */
	private Point loc;
	/** Flag if the content already got created. */
	private boolean contentCreated;

	int canbemoved = 0;
	public boolean isCirclePart = false;
	/** Description used by {@link #toString()} while there is no facade. */
	public String calling;
	
	/**
	 * Creates a new {@link TypeFigure}
	 *
	 * @param facade	The type facade represented by this figure.
	 */
	public TypeFigure(TypeFacade facade) {
		this.facade = facade;
	}
	
	/**
	 * Creates the contents
	 */
	public void createContent() {
		// Runs only once; later calls do nothing. The property container is created here but not
		// added as a child.
		if (!contentCreated) {
			add(bg = new TypeBarrel());
			add(name = new Label());
			name.addFrame(new MarginFrame(Text.TEXT_INSETS));
			add(expandHandle = new PropExpandHandle(this));
			add(relHandleLeft = new RelationHandle(this, true));
			add(relHandleRght = new RelationHandle(this, false));
			propsContainer = new PropertyContainer(this);
			hookListeners();
			fillContextMenu();
			contentCreated = true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public TypeFacade getElement() {
		return facade;
	}

	/**
	 * The reference position is always absolute within the query-mm-pane,
	 * meaning that it is not influenced by the location of this figure.
	 */
	public Point getReferencePosition() {
		// The parent must be an MMElementPane, or this cast throws ClassCastException.
		return ((MMElementPane) parent).getReferencePosition(this);
	}
	
	/**
	 * Returns the reference point for relation-figures.
	 *
	 * @return	{@link Point} where the relation figures should point to. 
	 */
	public Point getRelRefPoint() {
		// Center of the bounds. setRelRefPoint is the inverse: for a 100x70 figure and p=(200,100)
		// the location becomes (150,65).
		return bounds.getCenter();
	}
	
	/**
	 * Sets the relation reference point of this figure i.e. the point mid.
	 *
	 * @param p new reference point for relation figures.
	 */
	public void setRelRefPoint(Point p) {
		setLocation(new Point(p.x-bounds.width/2, p.y-bounds.height/2));
	}
	
	/**
	 * Collects the types related to this type by the given relations.
	 *
	 * @param rels	Relations.
	 * @return	List of the type figures at the other ends of the relations containing this type.
	 */
	public List<TypeFigure> getSRelatedTypes(Set<TypePair> rels) {
		List<TypeFigure> ret = new ArrayList<>(0);
		for (TypePair pair : rels) {
			// Pairs without this type are skipped, so an empty or unrelated set gives an empty
			// list. The same figure can appear more than once if several pairs lead to it.
			if (pair.contains(this))
				ret.add(pair.otherEnd(this));
		}
		return ret;
	}
	
	// Layout and Appearance stuff

	@Override
	public void validate() {
		// Layout dereferences the child figures, which are null until createContent has run.
		if (contentCreated) {
			super.validate();
		}
	}

	/** Lays out the children of this figure. */
	protected void layout() {
		Dimension size = bounds.getSize();
		// background image
		bg.setSize(size);
		
		// center the label
		Dimension nSize = name.getPreferredSize();
		// Centered horizontally at a fixed y; a 140 wide figure with a 60 wide label puts it at
		// x=40.
		Point tLoc = new Point((size.width - nSize.width) / 2, NAME_Y_POS);
		name.setBounds(tLoc, nSize);

		// place left and right relation handles to fit size
		Point rLoc = new Point(0, HANDLE_THICKNESS);
		// The handles leave HANDLE_THICKNESS free at top and bottom: height 70 gives 50 tall
		// handles starting at y=10. rLoc is reused, so for width 140 the right handle starts at
		// x=130.
		Dimension rSize = new Dimension(HANDLE_THICKNESS, size.height-2*HANDLE_THICKNESS);
		relHandleLeft.setBounds(rLoc, rSize);
		rLoc.x = size.width-HANDLE_THICKNESS;
		relHandleRght.setBounds(rLoc, rSize);
		
		// expand handle must be centered on the lower edge
		Dimension eSize = expandHandle.getPreferredSize();
		expandHandle.setBounds((size.width - eSize.width) / 2, size.height - eSize.height, eSize);
	}
	
	/**
	 * Computes the preferred size for the given width- and height-hints.
	 *
	 * @param wHint	Width-hint.
	 * @param hHint Height-hint.
	 * @return	Preferred size. 
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Zero size until the children exist, since the code below reads them.
		if (!contentCreated)
			return new Dimension();
		Dimension size = name.getPreferredSize().getCopy();
		// add some space for the relation handles (left and right)
		size.width = Math.max(size.width+2*HANDLE_THICKNESS, MIN_WIDTH);
		size.height = MIN_HEIGHT;
		// widen to fit the properties if the type is expanded
		if (!collapsed || propsContainer.animation.runs())
			size.width = Math.max(size.width,	propsContainer.getPreferredSize().width);

		// adjust resize-tracker
		if (resizeTracker != null) {
			// The tracker minimum is taken before the facade's sizeOffset is added, so resizing
			// cannot go below the content-based size.
			resizeTracker.minWidth = size.width;
			resizeTracker.minHeight = size.height;
		}
		size.expand(facade.sizeOffset);
		return size;
	}

	/**
	 * Refreshes the Type-Figure with the data provided by {@link #facade}
	 */
	public void refresh() {
		// prepare for layouting
		// - color
		name.setText(facade.name);
		bg.setColor(facade.color);
		// The text color is chosen by the background's brightness so the name stays readable.
		RGB fg = DARK_TEXT_COLOR;
		if (ColorProvider.needLightForeground(facade.color)) 
			fg = LIGHT_TEXT_COLOR; 
		name.fgColor = fg;
		if (editFigure != null && editFigure.isShowing())
			editFigure.refresh();
		propsContainer.refresh();
		// resize operation
		revalidate();		
		repaint();
	}
	
	/**
	 * Fire type figure moved. 
	 */
	@Override
	public void fireFigureMoved() {
		super.fireFigureMoved();
	}
	
	// interaction handling stuff
	
	/**
	 * Hooks the listeners for this figure.
	 */
	protected void hookListeners() {
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (isShowing() && isEditEnabled()) {
					int chr = ke.character;
					// --> delete or backspace
					if (chr == 127 || chr == 8) 
						facade.delete();
				}
			}
		});
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				// mark point to keep track if type-figure moves
				if (me.button == 1 && isEditEnabled() && !me.ctrl)
					loc = getReferencePosition();
			}
			public boolean mouseDoubleClicked(MouseEvent me) {
				if(isEditEnabled()) {
					showEditPopup();
					return true;
				}
				return false;
			}
			// loc is reset on every release, in or out of edit mode.
			public void mouseReleased(MouseEvent me) {
				if (isEditEnabled()) {
					// enter current location as the new location for this type
					if (loc != null && resizeTracker.move && !me.ctrl) {
						// Small jitter is dropped: under 10 px horizontally, under 5 px vertically
						// (integer 10/2). A diff of (7,6) becomes (0,6) and still moves.
						Dimension diff = getReferencePosition().getDifference(loc);
						if (Math.abs(diff.width) < MOVE_THRESHOLD) diff.width = 0;
						if (Math.abs(diff.height) < MOVE_THRESHOLD / 2) diff.height = 0;
						if ((diff.width != 0 || diff.height != 0))
							facade.moveType(diff);
					}
				} 
				// reset movement tracking
				loc = null;
			}
			public void mouseDragged(MouseEvent me) {
				// outside the edit mode the type can be dragged elsewhere
				if (!isEditEnabled()) {
					// Outside edit mode a drag starts drag-and-drop carrying facade.td, not a
					// move.
					DNDHandler.getDefault().startDrag(new ActivityContext(facade.td), TypeFigure.this, new Point(me.loc));
				}
			}
		});
		// The tracker is created only here, so getPreferredSize must handle a null tracker before
		// createContent.
		resizeTracker = new ResizeTracker(this);
		resizeTracker.diagonal = true;
		resizeTracker.dontFit = true;
	}
	
	/** {@inheritDoc} */
	@Override
	public void openIconMenu(Point pos, boolean toolTip) {
		// no context menu if popup figure is opened
		if (isEditEnabled() && (editFigure == null || !editFigure.isShowing()))
			super.openIconMenu(pos, toolTip);
	}
	
	/**
	 * Shows the type's edit popup, creating it on first use.
	 */	
	protected void showEditPopup() {
		// The popup is reused. startEditing runs only when it is new or hidden, so another
		// double-click does not restart an open edit.
		boolean newFigure = editFigure == null;
		if (newFigure)
			editFigure = new TypeEditPopupFigure(this);
		if (newFigure || !editFigure.isShowing())
			// intended position relative to type-figure
			editFigure.startEditing(new Rectangle(5, NAME_Y_POS, 0, 0));		
	}
	
	/**
	 * Retrieves a tooltip for this figure.
	 *
	 * @param mEvent	Mouse-event causing the tooltip to be displayed. 
	 * @return	Tooltip.
	 */
	@Override
	public II18nMsg getToolTip(MouseEvent mEvent) {
		// At scale 0.75 or below the name is shown; otherwise a drag hint outside edit mode and no
		// tooltip in edit mode.
		return getScale() <= 0.75 ? new I18NWrapper(facade.name)
				: !isEditEnabled() ? I18NKeys.dragTypeToViewConfig : null;
	}

	/**
	 * Checks if the edit mode is enabled.
	 *
	 * @return <code>true</code> if editing features should be enabled, <code>false</code> otherwise.
	 */
	protected boolean isEditEnabled() {
		return facade.isEditEnabled();
	}

	/**
	 * Fills the context menu.
	 */
	private void fillContextMenu() {
		// hasEntries hides the menu outside edit mode. The entries are built on the first request
		// and cached.
		menuEntries = new MenuElementContainer(new IActivityProvider() {
			private MenuElementContainer menu;
			public boolean hasEntries(ActivityContext context) {
				return isEditEnabled();
			}
			public MenuElementContainer getEntries(ActivityContext context) {
				if (menu == null) {
					menu = new MenuElementContainer();
					Activity icon = new Activity(I18NKeys.editType) {
						public void run() {
							resizeTracker.resizing = false;
							showEditPopup();
						}
					};
					icon.image = "edit";
					menu.addElement(icon);
					icon = new Activity(I18NKeys.addProperty) {
						public void run() {
							// The container is animated open only if it is not already visible.
							facade.createNewProperty(null, true);
							// show property container
							if (!propsContainer.visible)
								propsContainer.startAnimation();
						}
					};
					icon.image = "new";
					menu.addElement(icon);
					icon = new Activity(I18NKeys.deleteType) {
						public void run() {
							// An open popup is closed before its type is deleted.
							if (editFigure != null && editFigure.visible) 
								editFigure.close();
							facade.delete();
						}
					};
					icon.image = "delete";
					menu.addElement(icon);
				}
				return menu;
			}
		});
	}
	
	/** {@inheritDoc} */
	@Override	
	public WorkbenchWindow getWindow() {
		RootPane root = getRootPane();
		return root != null ? root.window : null;
	}
		
	/** Offset of the drag image relative to the mouse position. */
	public Dimension getDNDImageOffset(Point loc) {
		// A 120 wide figure gives an offset of (-30,-10).
		return new Dimension(-bounds.width / 4,-10);
	}
	
	/** Paints this figure at half scale as drag image. */
	public Image getDNDImage(Point loc) {
		// Half-size image: 200x100 bounds give 100x50. The translate follows the scale, so the
		// figure's origin lands at the image origin, and the clip keeps out anything outside the
		// bounds.
		Image img = new Image(bounds.width / 2, bounds.height / 2);
		Graphics graphics = img.getGraphics();
		graphics.scale(0.5);
		graphics.translate(bounds.getLocation().negate());
		graphics.clipRect(bounds);
		paint(graphics);
		graphics.dispose();
		return img;
	}
	
	// - resizing handling stuff
	
	/** {@inheritDoc} */
	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		// Points outside the bounds never respond. Resize handles are checked only in edit mode.
		if (!bounds.contains(loc)) return null;
		// check the resize-handle position only in edit mode
		if (isEditEnabled()) resizeTracker.checkPosition(loc);
		return super.getRespondingFigure(loc, eventType);
	}
	
	/** Passes resizes, but not moves, to the facade. */
	public void handleResized(Rectangle delta) {
		// Moves are ignored here; they reach the facade through moveType on mouse release.
		if (!resizeTracker.move) {
			facade.resizeType(delta);
		}
	}
	
	/** Re-sorts the figures of the parent pane while dragging. */
	public void mouseDragged(Point pos) {
		((MMElementPane) parent).sortFigures();
	}
	
	@Override
	public String toString() {
		String fac;
		// The facade name wins. calling is used only without a facade and only when non-empty.
		if(facade!=null) {
			fac = ("TypeFigure for "+facade.name);
		} else if(calling != null && !calling.isEmpty()) {
			fac = calling;
		} else {
			fac = ("TypeFigure for no facade yet");
		}
		return fac;
	}
}
