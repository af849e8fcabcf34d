package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.dnd.IDragSource;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;

/**
 * The figure that displays a single property in a {@link TypeFigure}.
 * 
 */
public class PropertyFigure extends Figure implements IDragSource, IImageNames {

	/** The location of an embedded {@link SwitchableImageFigure} that shows the target type. */
	private static final Point TARGETTYPE_FIGURE_LOC = new Point(4, 20);

	/** The y-offset of the property name. */
	private static final int NAME_Y = 25;

	/** The initial height of the figure. */
	public static final int HEIGHT = 50;

	/** A margin at top, bottom and right (left for the target type). */
	private static final int MARGIN = 10;

	/** The image width. */
	private static final int IMAGE_WIDTH = 30;

	/** Associated model. */
	protected PropertyFacade facade;

	/** The type figure that contains this figure */
	public final TypeFigure type;

	/** The drawn background barrel. */
	private PropBarrel bg;

	/** The property name. */
	private Label name ;

	/** The target type image. */
	public final SwitchableImageFigure targetType = new SwitchableImageFigure(new String[] {"string", "integer",
			"decimal", "boolean", "date"});

	/** Our optional edit popup. */
	private PropertyEditPopupFigure editFigure;

	/** The index of the represented property. */
	public int index;

	/**
	 * Creates a new figure.
	 * 
	 * @param type the containing type figure
	 */
	public PropertyFigure(TypeFigure type) {
		// The containing figure is stored before the listeners and the context menu are set up,
		// because both read it.
		this.type = type;
		createContent();
		hookListeners();
		fillContextMenu();
	}

	/**
	 * Populates this figure..
	 */
	protected void createContent() {
		add(bg = new PropBarrel());
		add(name = new Label());
		add(targetType);
	}

	/**
	 * Initializes the necessary fields and arranges all children.
	 */
	protected void layout() {
		// The barrel fills the whole figure. The name sits right of the image column at a fixed y,
		// and the image goes to a fixed spot.
		bg.setSize(bounds.getSize());

		Dimension nSize = name.getPreferredSize();
		name.setBounds(IMAGE_WIDTH, NAME_Y, nSize);

		targetType.setLocation(TARGETTYPE_FIGURE_LOC);
	}

	/**
	 * Takes into account that some properties may have names wider than others,
	 * but all property figures get the same width.
	 */
	@Override
	public final Dimension getPreferredSize(int wHint, int hHint) {
		// Copied so that adding the margins does not alter the label's own size. A name 60 wide
		// gives 60 + 10 + 30 = 100. The height is always HEIGHT and both hints are ignored.
		Dimension size = name.getPreferredSize().getCopy();
		size.width += MARGIN + IMAGE_WIDTH;
		size.height = HEIGHT;
		return size;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Read before super.setBounds so the first change from empty bounds can be detected.
		Dimension old = bounds.getSize();
		super.setBounds(x, y, width, height);
		// showEditPopup cannot start editing while the bounds are empty, so for a property created
		// in graphic mode editing starts here, on the first layout that gives it a size.
		if (editFigure != null && facade.createdInGraphicMode && old.isEmpty()) {
			editFigure.startEditing(this, facade, new Rectangle(3, 20, 0, 0));
		}
	}

	/**
	 * Applies the specified facade. Only revalidates if the name, color or
	 * target type has changed.
	 * 
	 * @param facade the facade of the displayed property
	 */
	public void refresh(PropertyFacade facade) {
		// Only a change of name, color or target type triggers revalidate. A repeated refresh with
		// the same facade costs no relayout.
		boolean changed = false;
		this.facade = facade;
		if (!facade.name.equals(name.getText())) {
			changed = true;
			name.setText(facade.name);
		}
		// If the figure has no size yet, this only creates the popup and setBounds starts it
		// later.
		if (facade.createdInGraphicMode)
			showEditPopup();
		// A null color on the first refresh forces the color to be applied.
		if (bg.color == null || !bg.color.equals(facade.type.color)) {
			changed = true;
			bg.setColor(facade.type.color);

			// The text color is picked for contrast with the type color.
			RGB fg = DARK_TEXT_COLOR;
			if (ColorProvider.needLightForeground(facade.type.color))
				fg = LIGHT_TEXT_COLOR;
			name.fgColor = fg;
		}
		int typeIndex = facade.getTargetTypeIndex();
		if (targetType.getActiveIndex() != typeIndex) {
			changed = true;
			targetType.setActiveImage(typeIndex);
		}
		if (editFigure != null && editFigure.isShowing())
			editFigure.refresh();

		if (changed)
			revalidate();
	}

	/**
	 * Adds our listeners.
	 */
	protected void hookListeners() {
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				// Deletion by key works only while the figure is shown and its type allows
				// editing.
				if (isShowing() && type.isEditEnabled()) {
					int chr = ke.character;
					// delete
					if (chr == 0x7f || chr == 0x08)
						facade.delete();
				}
			}
		});

		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				// Consumed so the press is not handled any further.
				me.consume();
			}

			// Returns true only when the double click opened the edit popup.
			public boolean mouseDoubleClicked(MouseEvent me) {
				if (type.isEditEnabled()) {
					showEditPopup();
					return true;
				}
				return false;
			}
		});

		// Drag'n'Drop
		addMouseListener(new MouseListener() {
			public void mouseDragged(MouseEvent me) {
				// Dragging is possible only when editing is disabled. The drag carries the
				// property's pd as its context.
				if (!type.isEditEnabled())
					DNDHandler.getDefault().startDrag(new ActivityContext(facade.pd), PropertyFigure.this,
							new Point(me.loc));
			}
		});
	}

	/**
	 * Pops up our edit popup (starting it if necessary).
	 */
	protected void showEditPopup() {
		// The popup is created once, linked to the type figure, and reused.
		if (editFigure == null) {
			editFigure = new PropertyEditPopupFigure();
			editFigure.setLinkedFigure(type);
		}
		if (!bounds.isEmpty())
			editFigure.startEditing(this, facade, new Rectangle(3, 20, 0, 0));
	}

	/**
	 * Closes the edit popup.
	 */
	public void closed() {
		if (editFigure != null && editFigure.isShowing())
			editFigure.close();
	}

	@Override
	public II18nMsg getToolTip(MouseEvent me) {
		// At 75% zoom or below the name is shown as the tooltip. Otherwise a drag hint appears
		// only when editing is disabled, and there is no tooltip when it is enabled.
		return getScale() <= 0.75
				? new I18NWrapper(facade.name)
				: (!type.isEditEnabled()) ? I18NKeys.dragToViewConfig : null;
	}

	protected void fillContextMenu() {
		// The menu is built on first request and cached. It has no entries while editing is
		// disabled.
		menuEntries = new MenuElementContainer(new IActivityProvider() {
			private MenuElementContainer menu;

			public boolean hasEntries(ActivityContext context) {
				return type.isEditEnabled();
			}

			public MenuElementContainer getEntries(ActivityContext context) {
				if (menu == null) {
					menu = new MenuElementContainer();

					Activity icon = new Activity(I18NKeys.editProperty) {
						public void run() {
							showEditPopup();
						}
					};
					icon.image = "edit";
					menu.addElement(icon);

					icon = new Activity(I18NKeys.addProperty) {
						public void run() {
							facade.type.createNewProperty(facade, true);
						}
					};
					icon.image = "new";
					menu.addElement(icon);

					icon = new Activity(I18NKeys.deleteProperty) {
						public void run() {
							// An open popup is closed before the property it edits is deleted.
							if (editFigure != null && editFigure.isShowing())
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

	@Override
	public WorkbenchWindow getWindow() {
		RootPane root = getRootPane();
		return root != null ? root.window : null;
	}

	public Dimension getDNDImageOffset(Point loc) {
		// The drag image is half the width, so -width/4 puts the cursor at its horizontal center.
		// A width of 120 gives a 60-wide image and an offset of -30.
		return new Dimension(-bounds.width / 4, -MARGIN);
	}

	public Image getDNDImage(Point loc) {
		// The image is half size. The graphics are scaled by 0.5 and translated by the negative
		// location so that this figure's bounds map onto the image.
		Image img = new Image(bounds.width / 2, bounds.height / 2);
		Graphics graphics = img.getGraphics();
		graphics.scale(0.5);
		graphics.translate(bounds.getLocation().negate());
		graphics.clipRect(bounds);
		paint(graphics);
		graphics.dispose();
		return img;
	}

	@Override
	public String toString() {
		// Works before the first refresh, when facade is still null.
		return new StringBuilder("PropertyFigure for ").append(facade != null ? facade.name : "no facade yet").append(" at index ").append(index).toString();
	}

}
