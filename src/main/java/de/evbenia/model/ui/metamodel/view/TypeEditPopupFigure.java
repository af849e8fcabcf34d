/*
 * Edits one type's settings in an expanding popup linked to its TypeFigure. A labeled container
 * holds the name, display path and host type, and below it a bar holds the parent/child selection,
 * the description and controlled-paths links and a color icon. startEditing loads the facade
 * values through refresh before the popup opens. Each field's edit listener writes its value to
 * the facade on apply and restores the facade value on cancel. close shuts the child popups and
 * writes all four field values back. The description and controlled-paths popups are created on
 * first click and reused afterwards.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.colors.control.ColorController;
import de.evbenia.core.ui.colors.view.ColorDialog;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

import java.util.Arrays;

public class TypeEditPopupFigure extends ExpandingPopupFigure implements IImageNames {

	/**
	 * The order matters: refresh selects the entry at index `facade.prntChld`, and close and apply
	 * store `getIndex()`. Position in this array is therefore the stored value.
	 */
	private static final II18nMsg[] PRNT_CHILD_TEXTS = new II18nMsg[] { 
		I18NKeys.prntChildNo, I18NKeys.prntChildOne, I18NKeys.prntChildMany };
	
	/**
	 * The figure whose facade supplies and receives every edited value, and to which the popup is
	 * linked.
	 */
	private final TypeFigure type;
	
	/* 
	 * Controls
	 */
	private LabeledFigureContainer cont;
	private FigureBar bar;
	private LabeledTextFigure name;
	private LabeledTextFigure display;
	private SelectionListFigure hostType;
	private SelectionListFigure prntChld;
	private HyperlinkFigure desc;
	private HyperlinkFigure controlledPaths;
	private StandaloneIcon color;
	
	/*
	 * Description- and controlled paths- popup
	 */
	private DescriptionPopupFigure descPopup;
	private ControlledPathsPopupFigure cpathPopup;
	
	public TypeEditPopupFigure(TypeFigure type) {
		this.type = type;
		isViewDependent = true;
		setLinkedFigure(type);
	}
	
	/*
	 * First a fieldcontainer with name, displaypath
	 * and host of the type in it,
	 * Second a figurebar with prntChlds, description,
	 * controlled paths and color palette
	 */
	protected void createContent() {
		opaque = true;
		bgColor = TYPEEDIT_BG_COLOR;
		
		// create fieldcontainer with text- and selection-fields
		add(cont = new LabeledFigureContainer());
		cont.add(name = new LabeledTextFigure(I18NKeys.typeNameLabel));
		cont.add(display = new LabeledTextFigure(I18NKeys.displayPathLabel));
		cont.add(new LabeledAnyFigure(I18NKeys.dependentOfLabel, hostType = new SelectionListFigure(false)));
		cont.insets = new Insets();
		cont.hAlign = GridData.RIGHT;
		
		// create the figurbar with hyperlinks
		add(bar = new FigureBar(0, 10, true, 1));
		bar.add(new LabeledAnyFigure(I18NKeys.prntChildLabel, prntChld = new SelectionListFigure(false)));
		prntChld.setLabels(Arrays.asList(PRNT_CHILD_TEXTS));
		bar.add(desc = new HyperlinkFigure(I18NKeys.descriptionLabel));
		bar.add(controlledPaths = new HyperlinkFigure(I18NKeys.controlledPathsLabel));
		bar.add(color = new StandaloneIcon("color_palette", I18NKeys.colorPalette));
		
		// Sizes the popup to its preferred size once all controls exist, so it has bounds before
		// it is first opened.
		refreshLabels();
	}
	
	@Override
	public void refreshLabels() {
		super.refreshLabels();
		setSize(getPreferredSize());
	}
	
	/**
	 * Opens this popup
	 */
	public void startEditing(Rectangle bounds) { 
		// Loads the current facade values first, so the opened popup never shows stale field
		// contents.
		refresh();
		openPopup(type, bounds, new Rectangle(0, 0, getPreferredSize()));
		name.enableEdit();
		// Puts the name field into edit mode with its whole text selected, so typing replaces the
		// name.
		name.text.selHandler.selectAll();
	}
	
	/*
	 * Layouting with regard to the closeimage
	 */
	@Override
	protected void layout() {
		// Leaves a 10-pixel margin on each side. The container fills at least the inner width.
		int width = bounds.width - 20;
		Dimension size = cont.getPreferredSize(width, -1);
		size.width = Math.max(size.width, width);
		cont.setBounds(10, 10, size);
		
		// The bar is narrower by the close image width plus a 10-pixel gap. For a popup 300 wide
		// and a 16-pixel close image, the bar gets at least 254 pixels.
		width -= closeImage.bounds.width + 10;
		size = bar.getPreferredSize();
		size.width = Math.max(width, size.width);
		bar.setBounds(cont.bounds.getBottomLeft().translate(0, 10), size);
		
		super.layout();
	}
	
	/*
	 * Takes the closeimage and the sizes
	 * of the containers into account
	 */
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = cont.getPreferredSize();
		Dimension bSize = bar.getPreferredSize();
		bSize.width += closeImage.bounds.width + 10;
		// The width is the wider of the container and the bar plus the close image. The extra 30
		// pixels of height are the top margin, the gap between container and bar, and the bottom
		// margin, each 10 pixels.
		size.width = Math.max(size.width, bSize.width);
		size.width += 20;
		size.height += bSize.height + 30;
		return size;
	}

	/**
	 * Loads all data from the facade of the type
	 * and refreshes the open popups
	 */
	public void refresh() {
		name.setText(type.facade.name);
		display.setText(type.facade.display);
		hostType.setMsg(new I18NWrapper(type.facade.hostType));
		hostType.setLabels(type.facade.getTypeLabels());
		prntChld.setMsg(prntChld.labelKeys.get(type.facade.prntChld));
		
		// Field texts may change size, so the layout is invalidated and rebuilt before repainting.
		invalidateTree();
		validate();
		repaint();
		
		// Child popups are only refreshed while visible; one that is not showing gets its data
		// when it is opened again.
		if (cpathPopup != null && cpathPopup.isShowing())
			cpathPopup.refresh();
		
		if (descPopup != null && descPopup.isShowing())
			descPopup.refresh();
	}
	
	@Override
	public void close() {
		// Child popups are linked to this popup, so they are closed first.
		closePopups();
		super.close();
		// Writes all field values back, including any that were typed but never applied through an
		// edit listener.
		type.facade.setTypeName(name.getText());
		type.facade.setDisplayPath(display.getText());
		type.facade.setHostType(hostType.getMsg().getKey());
		type.facade.setPrntChld(prntChld.getIndex());
	}

	/*
	 * closes the description- and controlled paths-popups
	 */
	private void closePopups() {
		if (descPopup != null)
			descPopup.close();
		if (cpathPopup != null)
			cpathPopup.close();
	}
	
	/*
	 * Makes all the hyperlinks display the popups and all the 
	 * text- and selection fields change the corresponding facade value
	 */
	@Override
	protected void hookListeners() {
		super.hookListeners();
		
		name.addEditListener(new EditListener() {
			// On apply, the value goes straight to the facade and focus returns to the popup.
			// Returning true accepts the edit.
			public boolean applyEditorValue() { // apply new characteristics
				type.facade.setTypeName(name.getText());
				requestFocus();
				return true;
			}
			public void cancelEditing() { // set the type value again
				name.setText(type.facade.name);
				requestFocus();
			}
		});
		
		display.addEditListener(new EditListener() {
			public boolean applyEditorValue() { // apply new characteristics
				type.facade.setDisplayPath(display.getText());
				requestFocus();
				return true;
			}
			public void cancelEditing() { // set the type value again
				requestFocus();
				display.setText(type.facade.display);
			}
		});
		
		hostType.addEditListener(new EditListener() {
			public boolean applyEditorValue() { // apply new characteristics
				type.facade.setHostType(hostType.getMsg().getKey());
				requestFocus();
				return true;
			}
			public void cancelEditing() { // set the type value again
				hostType.setMsg(new I18NWrapper(type.facade.hostType));
				requestFocus();
			}
		});
		
		prntChld.addEditListener(new EditListener() {
			public boolean applyEditorValue() { // apply new characteristics
				type.facade.setPrntChld(prntChld.getIndex());
				requestFocus();
				return true;
			}
			public void cancelEditing() { // set the type value again
				prntChld.setMsg(prntChld.labelKeys.get(type.facade.prntChld));
				requestFocus();
			}
		});
		
		// open the description-popup
		desc.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				// Created lazily on first click and then reused, linked to this popup so it is
				// positioned relative to it.
				if(descPopup == null) {
					descPopup = new DescriptionPopupFigure(type.facade);
					descPopup.setLinkedFigure(TypeEditPopupFigure.this);
				}
				Point pt = desc.bounds.getLocation();
				// Converts the link's location out of its parent's coordinates. A 10×10 rectangle
				// at that point anchors the description popup.
				desc.translateFromParent(pt);
				descPopup.startEditing(desc, new Rectangle(pt, new Dimension(10,10)));
			}
		});
		
		// open the controlled paths-popup
		controlledPaths.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				if(cpathPopup == null) {
					cpathPopup = new ControlledPathsPopupFigure();
					cpathPopup.setLinkedFigure(TypeEditPopupFigure.this);
				}
				Point pt = controlledPaths.bounds.getLocation();
				controlledPaths.translateFromParent(pt);
				cpathPopup.startEditing(controlledPaths, type.facade, new Rectangle(pt, new Dimension(10,10)));
			}
		});

		// open the color dialog
		color.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				// Registers a listener for the color controller's close notification before
				// opening the dialog. The notification's data is the chosen color, which is stored
				// in the facade.
				Notifier.addListener(new Listener(this, ColorController.CLOSED, 2) {
					public void handleEvent(Notifier.Notification event) {
						TypeEditPopupFigure.this.type.facade.setColor((RGB) event.data);
					}
				});
				// The dialog starts with the type's current color.
				ColorDialog.open(type.facade.color);
			}
		});
	}
}
