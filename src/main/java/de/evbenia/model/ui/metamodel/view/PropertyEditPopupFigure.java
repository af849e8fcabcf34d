/*
 * A popup for editing one property facade. It shows a name field, a type image that opens a
 * PropTypeMenu, and a more/less link that animates between a compressed size and a full size. The
 * full size adds fixed values, headline text, a default-format figure and a description link.
 * startEditing binds a facade and opens the popup, edit listeners write changes back to the
 * facade, and refresh copies facade values into the fields and reapplies expand or collapse. The
 * static expanded flag is shared by all instances, so a new popup opens in the last chosen state.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;
import de.evbenia.model.evaluation.formatting.DateFormatter;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;

public class PropertyEditPopupFigure extends ExpandingPopupFigure implements IImageNames {

	private static boolean expanded;
	
	public PropertyFacade		facade;
	private	SwitchableImageFigure targetType;
	private LabeledFigureContainer cont;
	private LabeledTextFigure	name;
	private LabeledTextFigure	fixValues;
	private LabeledTextFigure	display;
	private LabeledAnyFigure	format;
	private NumberFormatFigure	numberFormatFigure;
	private DateFormatFigure	dateFormatFigure;
	private HyperlinkFigure		more;
	private HyperlinkFigure		desc;
	
	private DescriptionPopupFigure	descPopup;
	private PropTypeMenu			propTypeMenu;
	
	/**
	 * Set by close and cleared by startEditing. While set, refresh updates fields but starts no
	 * animation.
	 */
	private boolean				closed;
	/**
	 * Captured in createContent while cont holds only the name field.
	 */
	private Dimension			compressedSize;
	/**
	 * Tells fullyExpanded to remove the extra figures only once the shrinking animation has ended,
	 * so they stay visible while the popup shrinks.
	 */
	private boolean				collapsing;
	/**
	 * Set by a click on the more/less link so that refresh calls during that animation do not
	 * start another one. Cleared in fullyExpanded.
	 */
	private boolean				resizing;
	
	@Override
	protected void createContent() {
		isViewDependent = true;
		opaque = true;
		bgColor = PROPEDIT_BG_COLOR;
		cont = new LabeledFigureContainer();
		add(cont);
		
		// The image order must match BaseTypeFactory.getBaseTypes, because PropTypeMenu takes
		// image i for base type i.
		add(targetType = new SwitchableImageFigure(new String[] {
				"string", "integer", "decimal", "boolean", "date" }));
		targetType.setBounds(10, 10, 0, 0);
		targetType.setCursor(Cursor.HAND);
			
		cont.add(name = new LabeledTextFigure(I18NKeys.propName));
		fixValues = new LabeledTextFigure(I18NKeys.propFixValues, "", true);
		display = new LabeledTextFigure(I18NKeys.propHeadlineText);
		format = new LabeledAnyFigure(I18NKeys.propDefaultFormat, null);
		add(more = new HyperlinkFigure(I18NKeys.propMore));
		numberFormatFigure = new NumberFormatFigure(false);
		dateFormatFigure = new DateFormatFigure();
		
		desc = new HyperlinkFigure(I18NKeys.propDescription);
		
		cont.insets = new Insets(10);
		cont.hSpacing = cont.vSpacing = 10;
		cont.labelWidth = 75;
		cont.hAlign = GridData.RIGHT;
		compressedSize = getFullSize();
		refreshLabels();
	}
	
	@Override
	public void refreshLabels() {
		super.refreshLabels();
		setSize(getFullSize());
	}
	
	private void expandFigure() {
		// The extra figures are added first so that getFullSize measures the expanded content as
		// the animation target.
		layoutAdditionalFigures(true);
		animation.endBnds = new Rectangle(0, 0, getFullSize());
		animation.startAnimation(null);
	}

	private synchronized void layoutAdditionalFigures(boolean expanding) {
		if (expanding) {
			more.setMsg(I18NKeys.propLess);
			expanded = true;			
			
			// Fixed values are offered for every target except dates. A format figure appears for
			// dates, or for numbers without fixed values.
			addOrRemove(fixValues, !facade.isDateTarget());
			cont.add(display);
			
			boolean showDefltFormat = false;
			if (facade.isDateTarget()) {
				dateFormatFigure.setFormatter((DateFormatter) facade.getFormatter());
				format.setFigure(dateFormatFigure);
				showDefltFormat = true;
			} else {
				if (facade.isNumberTarget() && facade.fixedValues == null) {
					numberFormatFigure.setFormatter((NumberFormatter)facade.getFormatter());
					format.setFigure(numberFormatFigure);
					showDefltFormat = true;
				}
			}
			addOrRemove(format, showDefltFormat);
			
			cont.labelWidth = -1;
			cont.invalidateTree();
			add(desc);
		} else {
			cont.remove(fixValues);
			cont.remove(display);
			cont.remove(format);
			cont.labelWidth = 75;
			cont.invalidateTree();
			remove(desc);
		}
	}

	private void addOrRemove(Figure figure, boolean add) {
		if (add)
			cont.add(figure);
		else
			cont.remove(figure);
	}
	
	/**
	 * The extra figures are not removed here. fullyExpanded removes them after the animation
	 * because collapsing is set.
	 */
	private void collapseFigure() {
		collapsing = true;
		animation.endBnds = new Rectangle(0, 0, compressedSize);
		animation.startAnimation(null);
		more.setMsg(I18NKeys.propMore);
		expanded = false;
	}

	@Override
	public void fullyExpanded() {
		if (collapsing)
			layoutAdditionalFigures(false);
		invalidateTree();
		super.fullyExpanded();		
		collapsing = false;
		resizing = false;
	}
	
	public void startEditing(PropertyFigure parent, PropertyFacade facade, Rectangle bounds) {
		// A description popup made for another property is dropped, so the link opens one for
		// this property.
		if (descPopup != null && facade != this.facade) {
			descPopup.close();
			descPopup = null;
		}
		this.facade = facade;
		closed = false;
		facade.createdInGraphicMode = false;
		more.setMsg(expanded ? I18NKeys.propLess : I18NKeys.propMore);
		refresh();
		// The opening size follows the shared expanded flag, so the popup keeps the last state the
		// user chose.
		openPopup(parent, bounds, new Rectangle(0, 0, expanded ? getFullSize() : compressedSize));
		name.enableEdit();
		name.text.selHandler.selectAll();
	}
	
	@Override
	public void close() {
		// Set before the child popups close so that later refresh calls only update field values.
		closed = true;
		super.close();
		if (propTypeMenu != null)
			propTypeMenu.close();
		if (descPopup != null)
			descPopup.close();
	}
	
	@Override
	protected void layout() {
		super.layout();

		Dimension size = cont.getPreferredSize();
		// cont is stretched to the popup width. The more link is placed under it at x=10, and desc
		// 10 pixels to its right only while desc is attached, which happens only when expanded.
		size.width = Math.max(size.width, bounds.width);
		cont.setSize(size);

		Dimension mSize = more.getPreferredSize();
		more.setBounds(10, cont.bounds.bottom(), mSize);
		
		if (desc.parent != null) {
			Dimension dSize = desc.getPreferredSize();
			desc.setBounds(more.bounds.getTopRight().translate(10, 0), dSize);
		}	
	}
	
	private Dimension getFullSize() {
		Dimension size = cont.getPreferredSize();
		// Example: cont preferred size 300x120 and link height 16 give 360x146.
		size.width = Math.max(size.width, 360);
		return size.expand(0, more.getPreferredSize().height + 10);
	}
	
	public void refresh() {
		// Returns early before createContent has run or before startEditing has bound a facade.
		if (targetType == null || facade == null)
			return;
		
		targetType.setActiveImage(facade.getTargetTypeIndex());

		name.setText(facade.name);
		fixValues.setText(facade.fixedValues);
		display.setText(facade.defltHeadline);
		
		if (descPopup != null && descPopup.isShowing() )
			descPopup.refresh();
		
		if (closed || resizing)
			return;
		
		// The direction comes from the link's current text, so refresh reapplies the present
		// state. Expanding again also rebuilds the extra figures for a changed target type.
		if (I18NKeys.propLess.equals(more.msg))
			expandFigure();
		else
			collapseFigure();
	}
	
	@Override
	protected void hookListeners() {
		super.hookListeners();
		name.addEditListener(new EditListener() {
			public boolean applyEditorValue() {
				facade.setName(name.getText());
				requestFocus();
				return true;
			}
			public void cancelEditing() {
				name.setText(facade.name);
				requestFocus();
			}
		});
		more.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				// Marks a user-driven resize so refresh does not restart the animation before
				// fullyExpanded clears the flag.
				resizing = true;
				if (I18NKeys.propMore.equals(more.msg))
					expandFigure();
				else
					collapseFigure();
			}
		});
		display.addEditListener(new EditListener() {
			public boolean applyEditorValue() {
				facade.setDefltHeadline(display.getText());
				requestFocus();
				return true;
			}
			public void cancelEditing() {
				display.setText(facade.defltHeadline);
				requestFocus();
			}
		});
		targetType.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (me.button == 1) {					
					PropTypeMenu menu = getPropTypeMenu();
					// The menu is anchored 6 pixels below the popup origin in root coordinates and
					// sized like the type image.
					Point loc = new Point(0, 6);
					translateToParent(loc);
					translateToRoot(loc);
					menu.addSelectionListener(selListener);
					menu.openPopup(PropertyEditPopupFigure.this, new Rectangle(loc, targetType.bounds.getSize()));
					me.consume();
				}
			}
		});
		fixValues.addEditListener(new EditListener() {
			public boolean applyEditorValue() {
				facade.setFixedValues(fixValues.getText());
				requestFocus();				
				return true;
			}
			public void cancelEditing() {
				fixValues.setText(facade.fixedValues);
				requestFocus();
			}
		});
		fixValues.addTextResizeListener(new Text.IResizeListener() {
			@Override
			public void resized(Dimension newSize) {
				// Skipped during the expand or collapse animation. Otherwise the popup grows to
				// full size, is fitted into the pane and laid out again.
				if (!animation.running) {
					Rectangle bnds = bounds.getCopy();
					bnds.setSize(getFullSize());
					fitIntoPane(bnds);
					setBounds(bnds);
					revalidate();
				}
			}
		});
		desc.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				// Created lazily for the current facade. startEditing drops it when another facade
				// is bound.
				if (descPopup == null)
					descPopup = new DescriptionPopupFigure(facade);
				descPopup.setLinkedFigure(linkedFigure);
				descPopup.startEditing(desc, new Rectangle(0, 0, new Dimension(10, 10)));
			}
		});
	}
	
	StretchingPopupFigure.ISelectionListener selListener = new StretchingPopupFigure.ISelectionListener() {		
		public void selected(Object returnKey) {
			// The cast relies on PropTypeMenu registering TypeDefinition objects as its entry
			// values.
			facade.setTargetType((TypeDefinition) returnKey);
		}
	};

	private PropTypeMenu getPropTypeMenu() {
		// Built once and reused for every later click on the type image.
		if (propTypeMenu == null)
			propTypeMenu = new PropTypeMenu(targetType);
		return propTypeMenu;
	}
	
}
