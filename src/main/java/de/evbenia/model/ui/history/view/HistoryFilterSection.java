package de.evbenia.model.ui.history.view;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.frames.TextFieldFrame;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.history.control.HistoryFilter;
import de.evbenia.model.ui.history.control.ModelHistoryConnector;

/**
 * Contains a {@link HistoryFilter} object and offers controls for
 * editing its properties.
 */
public class HistoryFilterSection implements IImageNames {

	/**
	 * Backward reference to model history connector.
	 */
	private final ModelHistoryConnector connector;

	/**
	 * Filter object edited.
	 */
	private HistoryFilter filter;

	/**
	 * Combo for selecting an object type.
	 */
	public final SelectionListFigure type = new SelectionListFigure(false);

	/**
	 * Text field for entering a primary key.
	 */
	public final TextFigure pk = new TextFigure("", false);

	/**
	 * Combo for selecting a property.
	 */
	public final SelectionListFigure property = new SelectionListFigure(false);

	/**
	 * Combo for selecting a change type.
	 */
	public final SelectionListFigure changeType = new SelectionListFigure(false);

	/**
	 * Button for removing a filter from 
	 * the filter area.
	 */
	public final StandaloneIcon delete = new StandaloneIcon(HISTORY_DEL_FILTER_ICON_IMG, I18NKeys.deleteHistFilter);
	
	/**
	 * Flag indicating that this object has been disposed.
	 */
	public boolean disposed;
	
	/**
	 * @param connector backward reference.
	 */
	public HistoryFilterSection(ModelHistoryConnector connector) {
		// The filter is created and registered with the connector before any listener exists, so
		// each later edit only changes this already-registered object.
		this.connector = connector;
		filter = new HistoryFilter();
		connector.addFilter(filter);
		// One GridData instance is shared by the type, pk, property and changeType figures, so
		// changing it changes the layout of all four.
		GridData ldata = new GridData ();
		ldata.minimumWidth = FILTER_GRID_COLUMN_MIN_WIDTH;
		ldata.hAlign = GridData.FILL;
		ldata.vAlign = GridData.MIDDLE;
		ldata.hgrab = true;
		type.addFrame(new TextFieldFrame());
		type.layoutData = ldata;
		pk.layoutData = ldata;
		property.addFrame(new TextFieldFrame());
		property.layoutData = ldata;
		changeType.addFrame(new TextFieldFrame());
		changeType.layoutData = ldata;
		delete.adaptToImageSize();
		// The delete icon gets its own GridData, so its vAlign does not change the layout of the
		// shared one above.
		delete.layoutData = ldata = new GridData ();
		ldata.vAlign = GridData.MIDDLE;
		adaptTypeProposals();
		// With no type or property chosen yet, change type proposals are requested for null and
		// null.
		adaptChangeTypeProposals(null, null);
		hookListeners();
	}

	/**
	 * Sets type proposals contained in connector to type combo.
	 */
	public void adaptTypeProposals() {
		type.setLabels(connector.getTypeProposals());
	}

	/**
	 * Delivers property proposals for a specific type and sets them to
	 * property figure.
	 * @param type type for which property proposals have to be delivered.
	 */
	private void adaptPropertyProposals(String type) {
		if (type == null) {
			// With no type, the combo gets a one-element array holding null, so index 0 below
			// stays valid.
			property.setLabels(new II18nMsg [1]);
		} else {
			property.setLabels(connector.getPropertyProposals(type));
		}
		property.setIndex(0);
	}

	/**
	 * Sets change type proposals delivered by connector.
	 * @param type name of type queried history changes.
	 * @param prop name of property queried for history. 
	 */
	private void adaptChangeTypeProposals(String type, String prop) {
		changeType.setLabels(connector.getChangeTypeProposals(type, prop));
	    changeType.setIndex(0);
	}

	/**
	 * Adds listeners for interactions with the section UI.
	 */
	private void hookListeners() {
		type.addEditListener(new EditListener.Stub () {
			public boolean applyEditorValue() {
				String newType = type.getMsg().getKey();
				if (!newType.equals(filter.type)) {
					// Property and change type proposals are reloaded for the new type, and the
					// chosen property and change type are reset because they may not fit that type.
					adaptPropertyProposals(newType);
					adaptChangeTypeProposals(newType, "");
					filter.type = newType;
					filter.property = "";
					filter.changeType = null;
					// Every filter change is followed by updateCache; an unchanged value triggers
					// nothing.
					connector.updateCache();
				}
				return true;
			}
		});
		pk.addEditListener(true, new EditListener.Stub () {
			public boolean applyEditorValue() {
				String newPk = pk.getText();
				if (!newPk.equals(filter.pk)) {
					filter.pk = newPk;
					connector.updateCache();
				}
				return true;
			}
		});
		property.addEditListener(new EditListener.Stub () {
			public boolean applyEditorValue() {
				String newProp = property.getMsg().getKey();
				if (!newProp.equals(filter.property)) {
					// Change type proposals depend on both type and property, so they are reloaded
					// with the current filter type before the property is stored.
					adaptChangeTypeProposals(filter.type, newProp);
					filter.property = newProp;
					filter.changeType = null;
					connector.updateCache();
				}
				return true;
			}
		});
		changeType.addEditListener(new EditListener.Stub () {
			public boolean applyEditorValue() {
				de.evbenia.model.I18NKeys newChangeType = (de.evbenia.model.I18NKeys) changeType.getMsg();
				// Change types are compared by identity, not with equals.
				if (newChangeType != filter.changeType) {
					filter.changeType = newChangeType;
					connector.updateCache();
				}
				return true;
			}
		});
		delete.addMouseListener(new MouseListener () {
			public void mouseReleased(MouseEvent me) {
				// The flag is set before removeFilter, so code reacting to the removal already
				// sees this section as disposed.
				disposed = true;
				connector.removeFilter(filter);
			}
		});
	}

}
