/*
 * Panel above the history table holding the date range, an archive-load button, an apply button
 * and a grid of filter rows. Each row is a HistoryFilterSection with type, pk, property and
 * change-type editors plus a delete control. Date edits go straight to the ModelHistoryConnector,
 * while Apply only asks the connector to notify its listeners. refresh rebuilds the grid from
 * filterSections, dropping disposed rows and re-adding one empty row when none are left. A
 * metamodel type-list notification makes every row refresh its type proposals.
 */
package de.evbenia.model.ui.history.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.DateTimeSelectionFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureGrid;
import de.evbenia.core.ui.figures.GridData;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.StandaloneIcon;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.history.control.ModelHistoryConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterArea extends Figure implements IImageNames {

	private ModelHistoryConnector connector;

	// The first line of filters: start/endDate and loadButton
	public DateTimeSelectionFigure startDate;
	public DateTimeSelectionFigure endDate;
	/**
	 * Starts disabled. initialize enables it only when the connector reports archives, and
	 * pressing it disables it again.
	 */
	private Button includeArchive;
	private Button applyFilter;

	// Filter Criteria
	protected List<HistoryFilterSection> filterSections = new ArrayList<HistoryFilterSection>();

	// Labels at top of grid
	private Label type;
	private Label pk;
	private Label property;
	private Label changeType;
	private StandaloneIcon addHistoryFilter;

	private FigureGrid grid;

	@SuppressWarnings("unchecked")
	public FilterArea(ModelHistoryConnector connector) {
		this.connector = connector;
		addContent();
	}

	@SuppressWarnings("unchecked")
	public void addContent() {
		opaque = true;
		bgColor = FILTER_AREA_BG_COLOR;

		add(startDate = new DateTimeSelectionFigure(I18NKeys.startDate,
				false, 1));
		startDate.figureWidth = FILTER_AREA_DATE_WIDTH;
		add(endDate = new DateTimeSelectionFigure(I18NKeys.endDate, false,
				DateTimeSelectionFigure.END_OF_DAY));
		endDate.figureWidth = FILTER_AREA_DATE_WIDTH;
		add(includeArchive = new Button(I18NKeys.loadArchive));
		includeArchive.setEnabled(false);
		add(applyFilter = new Button(I18NKeys.applyFilter));

		// Called with false because grid is still null at this point; the refresh below shows this
		// first row.
		addNewFilter(false);
		createLabels();

		// Five columns: type, pk, property, change type, and the add or delete control.
		grid = new FigureGrid(5, false);
		grid.opaque = true;
		grid.bgColor = FILTER_GRID_BG_COLOR;
		grid.margins = new Insets(FILTER_GRID_MARGIN);

		// Fills the grid with the header labels and the first row before the grid is added.
		refresh();

		add(grid);

		hooklisteners();
	}

	private void addNewFilter(boolean refresh) {
		HistoryFilterSection filter = new HistoryFilterSection(connector);
		filterSections.add(filter);
		if (refresh)
			refresh();
	}

	private void createLabels() {
		type = new Label(I18NKeys.typeLabel);
		pk = new Label(I18NKeys.pkLabel);
		property = new Label(I18NKeys.propLabel);
		changeType = new Label(I18NKeys.chActionLabel);

		addHistoryFilter = new StandaloneIcon(HISTORY_NEW_FILTER_ICON_IMG,
				I18NKeys.addHistFilter);
		addHistoryFilter.adaptToImageSize();
	}

	public void initialize() {
		// The archive check runs as a Task through ExecutionEngine rather than inline.
		ExecutionEngine.execute(new Task() {
			public void execute() {
				includeArchive.setEnabled(connector.hasArchives());
			}
		});
	}

	public void refresh() {
		Long time = connector.getStartDate();
		if (time != null) {
			startDate.setTime(time);
		} else {
			startDate.setText("");
		}
		time = connector.getEndDate();
		if (time != null) {
			endDate.setTime(time);
		} else {
			endDate.setText("");
		}

		// The whole grid is rebuilt: first the header, then one five-cell line per live row,
		// matching the five columns.
		grid.removeAll();
		// One GridData object is shared by the four header labels. The add icon and the row cells
		// get none.
		GridData gridData = new GridData();
		gridData.minimumWidth = FILTER_GRID_COLUMN_MIN_WIDTH;
		gridData.hAlign = GridData.CENTER;
		gridData.vAlign = GridData.MIDDLE;

		grid.add(type);
		type.layoutData = gridData;
		grid.add(pk);
		pk.layoutData = gridData;
		grid.add(property);
		property.layoutData = gridData;
		grid.add(changeType);
		changeType.layoutData = gridData;
		grid.add(addHistoryFilter);

		Iterator<HistoryFilterSection> it = filterSections.iterator();
		while (it.hasNext()) {
			HistoryFilterSection line = it.next();
			if (line.disposed) {
				// Iterator.remove lets disposed rows be dropped during the loop without a
				// ConcurrentModificationException.
				it.remove();
			} else {
				grid.add(line.type);
				grid.add(line.pk);
				grid.add(line.property);
				grid.add(line.changeType);
				grid.add(line.delete);
			}
		}
		if (filterSections.isEmpty()) {
			// addNewFilter(true) calls refresh again, which now finds this new row and does not
			// recurse further.
			addNewFilter(true);
		}
	}

	public void layout() {
		Point loc = new Point(FILTER_AREA_MARGIN, FILTER_AREA_MARGIN);
		Dimension size = startDate.getPreferredSize();
		startDate.setBounds(loc, size);
		loc.x += size.width + FILTER_AREA_SPACING;
		size = endDate.getPreferredSize();
		endDate.setBounds(loc, size);
		loc.x += size.width + FILTER_AREA_SPACING;
		size = includeArchive.getPreferredSize();
		includeArchive.setBounds(loc, size);

		loc = startDate.bounds.getBottomLeft();
		loc.y += FILTER_AREA_SPACING;
		Dimension gSize = grid.getPreferredSize();
		int w = bounds.width - 2 * FILTER_AREA_MARGIN;
		// min(w, max(w, x)) always equals w, so the grid takes the full inner width. For example,
		// a width of 600 with a margin of 10 gives 580, whatever the grid prefers.
		gSize.width = Math.min(w, Math.max(w, gSize.width));
		grid.setBounds(loc, gSize);

		size = applyFilter.getPreferredSize();
		// Centres Apply under the grid by moving its left edge half its width left of the grid's
		// bottom centre.
		loc = grid.bounds.getBottom().translate(-size.width / 2, FILTER_AREA_SPACING);
		applyFilter.setLocation(loc);
	}

	public Dimension getPreferredSize(int w, int h) {
		// The width is the wider of the top row (both dates and the archive button, with spacing
		// between) and the grid. The height stacks the top row, the grid and Apply with spacing,
		// then margins are added on every side.
		Dimension size = startDate.getPreferredSize();
		Dimension size2 = endDate.getPreferredSize();
		size.width += FILTER_AREA_SPACING + size2.width;
		size.height = Math.max(size.height, size2.height);
		size2 = includeArchive.getPreferredSize();
		size.width += FILTER_AREA_SPACING + size2.width;
		size.height = Math.max(size.height, size2.height);
		size2 = grid.getPreferredSize();
		size.width = Math.max(size.width, size2.width);
		size.height += FILTER_AREA_SPACING + size2.height;
		size2 = applyFilter.getPreferredSize();
		size.height += FILTER_AREA_SPACING + size2.height;
		size.expand(new Insets(FILTER_AREA_MARGIN));
		return size;
	}

	@SuppressWarnings("unchecked")
	public void hooklisteners() {
		startDate.addEditListener(new EditListener.Stub() {
			public boolean applyEditorValue() {
				connector.setStartDate(startDate.getTime());
				return true;
			}
		});
		endDate.addEditListener(new EditListener.Stub() {
			public boolean applyEditorValue() {
				connector.setEndDate(endDate.getTime());
				return true;
			}
		});
		includeArchive.addListener(new Button.IButtonPressedListener() {
			public void buttonPressed() {
				// Disabled before the task is queued, so a second press cannot start another load.
				// The task sets and clears the wait cursor itself.
				includeArchive.setEnabled(false);
				ExecutionEngine.execute(new Task(
						I18NKeys.loadHistoryTask, true) {

					@Override
					public void execute() {
						getWindow().setCursor(Cursor.WAIT);
						connector.loadArchivedHistory();
						getWindow().setCursor(null);
					}
				});
			}
		});
		addHistoryFilter.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				addNewFilter(true);
			}
		});
		applyFilter.addListener(new Button.IButtonPressedListener() {
			public void buttonPressed() {
				// This may take some time!
				getWindow().setCursor(Cursor.WAIT);
				connector.applyFilter();
			}
		});
		Notifier.addListener(new Listener(this,
				MetaModelManager.TYPELIST_CHANGED) {
			public void handleEvent(Notifier.Notification event) {
				for (HistoryFilterSection filter : filterSections) {
					filter.adaptTypeProposals();
				}
			}
		});
	}
}
