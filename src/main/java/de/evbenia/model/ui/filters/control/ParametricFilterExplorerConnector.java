/*
 * Mirrors the filter manager's categories and named filter groups as category facades that hold
 * parametric filter facades, and serves them to a tree-table explorer as section lines and filter
 * lines. refresh rebuilds the facades from the manager whenever the manager fires MODIFIED.
 * getRootElements then builds the lines through refreshCache, and getChildren reads them back from
 * the same cache. Every create, rename, move or delete edits the categories list, records a
 * ParametricFilterEvent through addAndCommitTransaction and ends in fireModified. fireModified
 * redraws the lines, can select an element, posts MODIFIED and writes everything back to the
 * manager through update. Until the first refresh, categories is null, getRootElements returns an
 * empty list and isInitialized is false.
 */
package de.evbenia.model.ui.filters.control;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.treetable.control.IDataConnector;
import de.evbenia.core.ui.treetable.control.IExtendedSetDataConnector;
import de.evbenia.core.ui.treetable.control.IRefreshListener;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.handlers.SelectElementHandler;
import de.evbenia.core.ui.workbench.explorer.ExplorerLineElement;
import de.evbenia.core.undo.AbstractTransaction;
import de.evbenia.core.undo.IUndoListener;
import de.evbenia.core.utils.MapOfLists;
import de.evbenia.model.evaluation.entities.operands.FilterCategory;
import de.evbenia.model.filters.entities.NamedFilterGroup;
import de.evbenia.model.filters.process.ParametricFiltersManager;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.entities.constants.Tokens;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.handlers.OpenParametricFilterEditorHandler;
import de.evbenia.model.variables.process.VariablesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Connector to the parametric filter explorer view. It creates {@link CategoryFacade} and
 * {@link ParametricFilterFacade} objects from the filters of the {@link ParametricFiltersManager}.
 */
public class ParametricFilterExplorerConnector implements IDataConnector, IExtendedSetDataConnector, IActivityProvider,
	ITableDropHandler, IImageNames 
{
	
	/**
	 * Posted by fireModified after every change made through this connector.
	 */
	public static final EventType MODIFIED = new EventType();
	
	
	/**
	 * Source of the facades and target of update; it also supplies the validation context and the
	 * transaction handling.
	 */
	private ParametricFiltersManager mgr;
	/**
	 * Null until the first refresh. Its order is the order of the sections in the tree. Hidden
	 * categories stay in the list but are skipped when the tree is built and when update writes
	 * back.
	 */
	private List<CategoryFacade> categories;

	
	/**
	 * Maps each section line to its visible filter lines. refreshCache rebuilds it, reusing the
	 * existing filter line objects for filters that are still present.
	 */
	private MapOfLists<ITreeTableElement, ITreeTableElement> cacheMap = 
			new MapOfLists<>();
	
	
	/**
	 * Holds a single listener, so a later addRefreshListener call replaces the earlier one.
	 */
	private IRefreshListener refreshListener;
	
	/**
	 * Built lazily by getColumns and then reused.
	 */
	private ArrayList<TreeColumn> columns;
	
	

	
	// construction ----------------------------------------------

	/**
	 * The connector will show all elements of the given model in its tree.
	 * 
	 * @param mgr		model used by the connector
	 */
	public ParametricFilterExplorerConnector(ParametricFiltersManager mgr) {
		this.mgr = mgr;
		// Only listeners are registered here; categories stays null until refresh runs.
		hookListeners();
	}
	
	
	
	// essentials ------------------------------------------------
	
	public ValidationContext getVCtx() {
		return mgr.getVCtx();
	}
	
	
	public MetaModelManager getMmm() {
		return mgr.getMmm();
	}
	
	
	
	
	// eclipse interface -----------------------------------------
	


	@Override
	public void addRefreshListener(IRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}


	@Override
	public List<ITreeTableElement> getRootElements() {
		// Builds a fresh list of section lines on every call, and rebuilds the child cache as a
		// side effect.
		List<ITreeTableElement> sections = new ArrayList<ITreeTableElement>();
		if (categories != null) {
			refreshCache(sections);
		}
		return sections;
	}	
	
	
	/**
	 * Builds one new section line per visible category and fills cacheMap with its filter lines.
	 * When there are no categories, newFilter(null, false) first creates a default category and
	 * filter without undo records.
	 */
	private void refreshCache(List<ITreeTableElement> sections) {
		if (categories.isEmpty()) {
			newFilter(null, false);		// this will create a default category and filter
		}
		// Snapshot of the previous lines. A line whose data equals a current filter is reused and
		// removed from the snapshot, so each old line is reused at most once.
		Set<ITreeTableElement> oldLines = cacheMap.getAllElements();
		cacheMap.clear();
		
		for (CategoryFacade category : categories) {
			if (category.hidden) {
				continue;
			}
			
			List<ITreeTableElement> entries = new ArrayList<ITreeTableElement>();
			
			for (ParametricFilterFacade filter : category.filters) {
				ExplorerLineElement element = null;
				Iterator<ITreeTableElement> it = oldLines.iterator();
				while (it.hasNext()) {
					ITreeTableElement candidate = it.next();
					if (candidate.getData().equals(filter)) {
						element = (ExplorerLineElement) candidate;
						it.remove();
						break;
					}
				}
				if (element == null) {
					element = new ExplorerLineElement(filter, OpenParametricFilterEditorHandler.COMMAND, false);
				}
				// Hidden filters may get a line, but that line is never put into the cache, so
				// they do not appear in the tree.
				if (!((ParametricFilterFacade) element.data).hidden) {
					entries.add(element);
				}
			}
			ExplorerLineElement section = new ExplorerLineElement(category, null, true);
			sections.add(section);
			List<ITreeTableElement> list = cacheMap.getList(section);
			// Replaces whatever the cache held for this section key with the entries just
			// collected.
			list.clear();
			list.addAll(entries);
		}
	}
	
	
	

	@Override
	public List<ITreeTableElement> getChildren(ITreeTableElement element) {
		// Only category lines have children. Lookup relies on the section objects handed out by
		// the latest getRootElements call.
		if (element.getData() instanceof CategoryFacade) {
			return cacheMap.getElements(element);
		}
		return Collections.emptyList(); 
	}


	@Override
	public boolean isLineElement(ITreeTableElement line, Object element) {
		// Compares the line with the raw model object, as ExplorerLineElement.equals defines it.
		return ((ExplorerLineElement) line).equals(element);
	}
	
	
	@Override
	public void updateCellContent(ITreeTableElement element, TreeCell cell,
			TreeColumn column) {
		Object data = element.getData();
		
		// The single column shows only the name of the category or filter.
		if (data instanceof CategoryFacade) {
			cell.setText(((CategoryFacade) data).name);
			
		} else if (data instanceof ParametricFilterFacade) {
			cell.setText(((ParametricFilterFacade) data).name);
		}
	}

	
	@Override
	public List<TreeColumn> getColumns() {
		if (columns == null) {
			columns = new ArrayList<>();
			// One column, created with -1, that also draws the expand state.
			TreeColumn column = new TreeColumn(-1);
			column.showExpandState = true;
			columns.add(column);
		}
		return columns;
	}

	@Override
	public String getNewLineText() {
		return "";
	}

	

	
	// data update & undo ----------------------------------------


	@Override
	public boolean isInitialized() {
		// True once refresh has created the categories list.
		if (categories != null) {
			return true;
		}
		
		return false;
	}


	/**
	 * Builds one category facade per manager key, in key order, in place of those built before.
	 * The closing fireModified also writes the result back via update.
	 */
	@Override
	public void refresh() {
		if (categories == null) {
			categories = new ArrayList<>();
		} else {
			categories.clear();
		}
		
		// Categories are taken in the manager's key order, and each key's groups in list order.
		Object[] elements = mgr.filters.keyList();
		
		for (int i = 0; i < elements.length; i++) {
			FilterCategory category = (FilterCategory) elements[i];
			CategoryFacade facade = new CategoryFacade(this);
			categories.add(facade);

			List<ParametricFilterFacade> facades = new ArrayList<>();
			for (NamedFilterGroup filter : mgr.filters.getElements(category)) {
				ParametricFilterFacade pFacade = new ParametricFilterFacade(this);
				pFacade.initialize(filter, getVCtx());

				facades.add(pFacade);
			}
			facade.initialize(category, facades);
		}
		// Passes null, so nothing is selected; update then writes the rebuilt facades straight
		// back to the manager.
		fireModified(null);
	}
	
	
	
	/**
	 * Writes the filters of all visible categories back to the manager.
	 */
	public void update() {
		// Empties the manager and refills it from the visible categories. Hidden categories and
		// categories whose updateCategory returns an empty list add nothing back.
		mgr.filters.clear();
		for (CategoryFacade category : categories) {
			if (!category.hidden) {
				List<NamedFilterGroup> groups = category.updateCategory();
				if (!groups.isEmpty()) {
					mgr.filters.getList(category.category).addAll(groups);
				}
			}
		}
	}
	
	
	
	/**
	 * Walks every type filter, skipping the "new" placeholder rows. Each rule manager that reports
	 * taking over the activated indent string triggers its own fireModified, so several matches
	 * mean several redraw and write-back cycles.
	 */
	public void updatePaths() {
		for (CategoryFacade category : categories) {
			for (ParametricFilterFacade group : category.filters) {
				for (TypeFilterFacade filter : group.typeFilters.getElementsWithoutNew()) {
					if (filter.ruleMgr.takeOverActivatedIndentString()) {
						fireModified(null);
					}
				}
			}
		}
	}
	

	
	
	@Override
	public IUndoListener getUndoListener() {
		// No undo listener is supplied; undo goes through the ParametricFilterEvent transactions
		// handed to the manager.
		return null;
	}
	
	
	public void addTransaction(AbstractTransaction tr) {
		mgr.addTransaction(tr);
	}
	
	public void addAndCommitTransaction(AbstractTransaction tr) {
		mgr.addAndCommitTransaction(tr);
	}
	public void commitTransaction() {
		mgr.commitTransaction();
	}

	
	/**
	 * Redraws the lines first, so a newly created object already has a line when the select
	 * command looks for it. The argument may be a single facade or, from moveFilters, a list.
	 */
	void fireModified(Object object) {
		if (refreshListener != null) {
			refreshListener.doRefreshLines(true);
		}
		
		if (object != null) {				// select newly created or modified objects
			ActivityContext ctx = new ActivityContext(null);
			ctx.add(object);
			CommandDistributor.handleCommand(SelectElementHandler.COMMAND, ctx);
		}
		Notifier.notify(MODIFIED);

		// Runs last, so the manager sees every change made by the calling operation.
		update();		// write the changes back to the manager
	}

	
	
	// listeners -----------------------------------------------------
	
	private void hookListeners() {
		// A change in the manager rebuilds all facades, and the rebuild in turn writes them back
		// through update.
		Notifier.addListener(new Listener(this, mgr.MODIFIED) {
			
			@Override
			public void handleEvent(Notifier.Notification event) {
				refresh();
			}
		});
		
		// Writes the facade state into the manager before the manager commits its dirty elements.
		Notifier.addListener(new Listener(this, mgr.COMMIT_DIRTY_ELEMENTS, 4) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				update();				
			}
		});
	}

	public void dispose() {
		// Removes both listeners that hookListeners registered with this connector as owner.
		Notifier.removeListener(this);
	}
	
	
	
	

	// creation commands -----------------------------------------
	
	private void createNewCategory(ActivityContext context) {
		// Without a selected element, the new category goes to the end of the list.
		if (context.primaryElement == null) {
			newCategory(null, true);
		} else {
			newCategory((CategoryFacade) context.primaryElement, true);
		}
	}
	
	
	/**
	 * Inserts a category after ref. A null or unknown ref gives indexOf -1, so the index becomes
	 * size-1 and the category is appended; with three categories it lands at index 3, and with
	 * none at index 0. hist false skips the undo record, which the implicit default category uses.
	 */
	private Object newCategory(CategoryFacade ref, boolean hist) {
		CategoryFacade facade = new CategoryFacade(this);
		
		int index = categories.indexOf(ref);
		if (index < 0) {
			index = categories.size()-1;
		}
		
		categories.add(index+1, facade);
		// The default name is made unique among the other categories.
		facade.name = adjustCatName(I18NMessages.getMessage(I18NKeys.defltCategory), facade);
		
		if (hist) {
			ParametricFilterEvent event = new ParametricFilterEvent(facade, ParametricFilterEventKey.categoryCreated);
			event.index = index+1;
			addAndCommitTransaction(event);
		}
		
		fireModified(facade);
		return facade;
	}
	
	
	
	// category facade callbacks --------------------------
	
	public void categoryDeleted(CategoryFacade facade) {
		// Only records the deletion and redraws without selecting anything; this method does not
		// take the facade out of categories.
		ParametricFilterEvent event = new ParametricFilterEvent(facade, ParametricFilterEventKey.categoryDeleted);
		addAndCommitTransaction(event);
		
		fireModified(null);
	}
	
	
	public void categoryNameChanged(CategoryFacade facade, String name)	 {
		String oldName = facade.name;
		// The new name is stripped of special characters and made unique; the event keeps the old
		// name for undo.
		facade.name = adjustCatName(name, facade);
		
		ParametricFilterEvent event = new ParametricFilterEvent(facade, ParametricFilterEventKey.categoryNameChanged);
		event.oldValue = oldName;
		addAndCommitTransaction(event);
		
		fireModified(facade);
		// Category renames are also announced as a change of global variables.
		Notifier.notify(VariablesManager.GLOBAL_VARS_CHANGED);
	}
	
	
	/**
	 * Dropping a category onto itself does nothing. A filter target is replaced by the category
	 * that contains it, and a null target means the end of the list.
	 */
	public void moveCategory(CategoryFacade cFacade, Object target, boolean after) {
		if (cFacade.equals(target)) {
			return;
		}
		
		if (categories.contains(cFacade)) {
			int oldIndex = categories.indexOf(cFacade);
			
			categories.remove(cFacade);
			
			int index = -1;
			
			if (target instanceof ParametricFilterFacade) {		// search section containing the filter
				for (CategoryFacade section : categories) {
					if (section.filters.contains(target)) {
						target = section;
						break;
					}
				}
			}
			
			if (target == null) {
				index = categories.size()-1;
			} else if (target instanceof CategoryFacade) {
				// The index is computed after the moved category has been removed. For [A,B,C],
				// moving A after C leaves [B,C]; C is at 1, plus 1 gives 2, so the result is
				// [B,C,A].
				index = categories.indexOf(target) + (after?1:0);
			}
			
			if (index >= 0) {
				categories.add(index, cFacade);
				
				// Moving B before C in [A,B,C] gives index 1, equal to oldIndex, so nothing is
				// recorded or redrawn.
				if (index != oldIndex) {
					ParametricFilterEvent event = new ParametricFilterEvent(cFacade, ParametricFilterEventKey.categoryMoved);
					event.index = oldIndex;
					addAndCommitTransaction(event);
					
					fireModified(cFacade);
				}
			}
		}
	}

	
	/**
	 * Puts the category at the given index without recording an event, and returns its previous
	 * index so the caller can reverse the move.
	 */
	public int moveBack(CategoryFacade cFacade, int index) {
		int oldIndex = categories.indexOf(cFacade);
		categories.remove(cFacade);
		
		categories.add(index, cFacade);
		
		fireModified(cFacade);
		return oldIndex;
	}
	
	
	
	/**
	 * Appends " #n" until the name differs from every other category's name. If "Category" and
	 * "Category #1" exist, a new "Category" becomes "Category #1", then collides, is cut back at "
	 * #" and becomes "Category #2". Any " #" already in the name is cut off on a collision.
	 */
	private String adjustCatName(String name, Object self) {
		name = Tokens.removeSpecialChars(name);
		
		int count = 1;
		boolean ok = false;
		while (!ok) {
			ok = true;
			for (CategoryFacade category : categories) {
				if (category == self) {
					continue;
				}
				
				if (category.name.equals(name)) {
					int pos = name.indexOf(" #");				// remove count
					if (pos >= 0) {
						name = name.substring(0, pos);
					}	
					
					name += (count > 0) ? (" #"+count) : "";	// add count
					count++;
					ok = false;
					break;
				}
			}
		}
		
		return name;
	}
	
	
	

	
	

	
	// filter creation commands -------------------------

	private void createNewFilter(ActivityContext context) {
		// A selected category receives the filter at its top, a selected filter gets it right
		// after itself, and otherwise it goes to the end of the last category.
		ParametricFilterFacade filter = null;
		if (context.primaryElement instanceof CategoryFacade) {
			filter = newFilter((CategoryFacade) context.primaryElement, true);
		} else if (context.primaryElement instanceof ParametricFilterFacade) {
			filter = newFilter((ParametricFilterFacade) context.primaryElement);
		} else {
			filter = newFilter(null, true);
		}
	
		ActivityContext ctx = new ActivityContext(filter);
		// The new filter is then opened in the editor with toggle set.
		ctx.toggle = true;
		CommandDistributor.handleCommand(OpenParametricFilterEditorHandler.COMMAND, ctx);
	}
	
	
	/**
	 * With a null category the filter is appended to the last category, creating one first if none
	 * exists; with a given category it is inserted at index 0. The event carries no index.
	 */
	private ParametricFilterFacade newFilter(CategoryFacade facade, boolean hist) {
		boolean atEnd = false;
		if (facade == null) {
			if (categories.isEmpty()) {
				newCategory(null, hist);	// create category if none exists
			}
			facade = categories.get(categories.size()-1);
			atEnd = true;				// adds filter at end of list
		}
		
		ParametricFilterFacade pFacade = new ParametricFilterFacade(this);
		pFacade.initialize(null, getVCtx());

		if (atEnd) {
			facade.filters.add(pFacade);
		} else {
			facade.filters.add(0, pFacade);
		}
		// The name is made unique only after the facade is in the list, because adjustName finds
		// the category by searching for this facade.
		pFacade.name = adjustName(I18NMessages.getMessage(I18NKeys.defltFilter), pFacade);
		
		if (hist) {
			ParametricFilterEvent event = new ParametricFilterEvent(facade, pFacade, ParametricFilterEventKey.filterCreated);
			addAndCommitTransaction(event);
		}
		fireModified(pFacade);
		
		return pFacade;
	}
	
	
	/**
	 * Inserts the filter right after ref in ref's category, always with an undo record. Returns
	 * null when ref is in no category.
	 */
	private ParametricFilterFacade newFilter(ParametricFilterFacade ref) {
		for (CategoryFacade facade : categories) {
			int index = facade.filters.indexOf(ref);
			if (index >= 0) {
				ParametricFilterFacade pFacade = new ParametricFilterFacade(this);
				pFacade.initialize(null, getVCtx());

				facade.filters.add(index+1, pFacade);
				pFacade.name = adjustName(I18NMessages.getMessage(I18NKeys.defltFilter), pFacade);
				
				ParametricFilterEvent event = new ParametricFilterEvent(facade, pFacade, ParametricFilterEventKey.filterCreated);
				event.index = index+1;
				addAndCommitTransaction(event);
				
				fireModified(pFacade);
				return pFacade;
			}
		}
		return null;
	}

	
	
	/**
	 * Inserts a copy right after ref, which must belong to a category. The name is the copy-of
	 * prefix plus ref's name, without a uniqueness check.
	 */
	private ParametricFilterFacade copyFilter(ParametricFilterFacade ref) {
		CategoryFacade category = getContainingCategory(ref);
		int index = category.filters.indexOf(ref) +1;
		
		ParametricFilterFacade pFacade = new ParametricFilterFacade(this);
		pFacade.initialize(null, getVCtx());

		category.filters.add(index, pFacade);
		pFacade.name = I18NMessages.getMessage(I18NKeys.copyOf)+ref.name;
		

		// Each real type filter is copied through its base type and its saved rule text,
		// initialized with ref's context.
		for (TypeFilterFacade tFilter : ref.typeFilters.getElementsWithoutNew()) {
			TypeFilterFacade facade = pFacade.typeFilters.createNewElement();
			pFacade.typeFilters.add(facade);
			
			facade.initialize(null, ref.ctx);
			facade.ruleMgr.setBaseType(tFilter.ruleMgr.getBaseType());
			facade.ruleMgr.setInitialText(tFilter.ruleMgr.getTextForSave());
		}
		
		ParametricFilterEvent event = new ParametricFilterEvent(pFacade, null, ParametricFilterEventKey.filterCopied);
		event.index = index;
		addAndCommitTransaction(event);
			
		fireModified(pFacade);
		return pFacade;
	}
	
	
	
	
	// filter facade callbacks --------------------------

	public void parametricFilterDeleted(ParametricFilterFacade pFacade) {
		// Only records the deletion; the facade is not removed from its category here.
		ParametricFilterEvent event = new ParametricFilterEvent(null, pFacade, ParametricFilterEventKey.filterDeleted);
		addAndCommitTransaction(event);
			
		fireModified(pFacade);
	}
	
	
	
	/**
	 * Moves the filters next to target and selects all of them when redrawing.
	 */
	public void moveFilters(List<ParametricFilterFacade> toMove, ParametricFilterFacade target, boolean after) {
		doMoveFilters(toMove, target, after);
		fireModified(toMove);
	}
	

	/**
	 * The first filter goes to the top of the target category and the rest are chained after it.
	 * Like the others, the first move records its event with the old category and the old index.
	 * The caller's list is changed and then restored so that fireModified gets the full list, so
	 * it has to be a mutable list.
	 */
	public void moveFilters(List<ParametricFilterFacade> toMove, CategoryFacade target) {
		if (toMove.isEmpty()) {
			return;
		}
		
		ParametricFilterFacade client = toMove.remove(0);
		CategoryFacade oldCat = getContainingCategory(client);
		int oldIndex = oldCat.filters.indexOf(client);
		oldCat.filters.remove(client);
		target.filters.add(0, client);
		
		ParametricFilterEvent event = new ParametricFilterEvent(oldCat, client, ParametricFilterEventKey.filterMoved);
		event.index = oldIndex;
		addAndCommitTransaction(event);
		
		doMoveFilters(toMove, client, true);
		
		toMove.add(0, client);
		fireModified(toMove);
	}
	
	
	
	/**
	 * Each filter goes before or after target, and every later one after the filter moved just
	 * before it, so the list order is kept. Moving [X,Y] before T in [T,U] gives [X,T,U] and then
	 * [X,Y,T,U]. Each move records its own event with the old category and index.
	 */
	private void doMoveFilters(List<ParametricFilterFacade> toMove, ParametricFilterFacade target, boolean after) {
		for (ParametricFilterFacade client : toMove) {
			CategoryFacade newCat = getContainingCategory(target);
			if (newCat.filters == null) {
				return;
			}
			CategoryFacade oldCat = getContainingCategory(client);
			int oldIndex = oldCat.filters.indexOf(client);
			
			oldCat.filters.remove(client);
			
			int pos = newCat.filters.indexOf(target) + (after?1:0);
			newCat.filters.add(pos, client);
			
			ParametricFilterEvent event = new ParametricFilterEvent(oldCat, client, ParametricFilterEventKey.filterMoved);
			event.index = oldIndex;
			addAndCommitTransaction(event);
			
			target = client;
			after = true;
		}

	}
	
	
	/**
	 * Moves the filter into category at index without recording an event, and returns its old
	 * index in its previous category.
	 */
	public int moveBack(ParametricFilterFacade pFacade, CategoryFacade category, int index) {
		CategoryFacade oldCat = getContainingCategory(pFacade);
		int oldIndex = oldCat.filters.indexOf(pFacade);
		oldCat.filters.remove(pFacade);
		
		category.filters.add(index, pFacade);
		
		fireModified(pFacade);
		return oldIndex;
	}
	
	
	
	
	/**
	 * Linear search over all categories; returns null when the filter belongs to none.
	 */
	public CategoryFacade getContainingCategory(ParametricFilterFacade pFacade) {
		for (CategoryFacade category : categories) {
			if (category.filters.contains(pFacade)) {
				return category;
			}
		}
		return null;
	}
	
	
	
	public void filterNameChanged(ParametricFilterFacade pFacade, String name) {
		String oldName = pFacade.name;
		// The name is made unique within the filter's own category, and the old name is kept for
		// undo.
		pFacade.name = adjustName(name, pFacade);
		
		ParametricFilterEvent event = new ParametricFilterEvent(null, pFacade, ParametricFilterEventKey.filterNameChanged);
		event.oldValue = oldName;
		addAndCommitTransaction(event);
		fireModified(pFacade);
	}
	

	
	
	
	/**
	 * Uniqueness is checked only against the filters of the category that holds self, using the
	 * same " #n" scheme as adjustCatName. If self is in no category, the name is only stripped of
	 * special characters.
	 */
	private String adjustName(String name, Object self) {
		name = Tokens.removeSpecialChars(name);
		
		int count = 1;
		boolean ok = false;
		CategoryFacade category = null;
		for (CategoryFacade cat : categories) {
			for (ParametricFilterFacade filter : cat.filters) {
				if (filter == self) {
					category = cat;
					break;
				}
			}
			if (category != null) {
				break;
			}
		}
		if (category != null) {
			while (!ok) {
				ok = true;
				for (ParametricFilterFacade filter : category.filters) {
					if (filter == self) {
					   continue;
					}

					if (filter.name.equals(name)) {
						int pos = name.indexOf(" #");				// remove count
						if (pos >= 0) {
							name = name.substring(0, pos);
						}	
						
						name += (count > 0) ? (" #"+count) : "";	// add count
						count++;
						ok = false;
						break;
					}
				}
			}
		}
		
		return name;
	}
	
	

	
	// edit data --------------------------------------------
	
	@Override
	public boolean checkEditAllowance(TreeCell treeCell) {
		// Every cell is editable.
		return true;
	}

	
	@Override
	public Message setValue(ITreeTableElement data, TreeColumn column,
			String text) {
		// Blank input is ignored and leaves the old name.
		if (text.trim().isEmpty()) {
			return null;
		}
		
		Object element = ((ExplorerLineElement) data).getData();

		if (element instanceof CategoryFacade) {
			// Validation rules are activated before a category is renamed.
			mgr.getVCtx().activateRules();
			((CategoryFacade) element).setName(text);
			
		} else if (element instanceof ParametricFilterFacade) {
			((ParametricFilterFacade) element).setFilterName(text);
		}

		return null;
	}


	@Override
	public Message setData(ITreeTableElement element, TreeColumn column,
			Object data) {
		// Object data is not accepted; setData changes nothing.
		return null;
	}
	
	
	
	// -- element moving -----------------------------------------


	// IDropHandler--------------------------------------
	
	
	@Override
	public boolean canBeDropped(ActivityContext sourceCtx) {
		// Only categories and parametric filters can be dragged.
		if (sourceCtx.primaryElement instanceof CategoryFacade ||
			sourceCtx.primaryElement instanceof ParametricFilterFacade) 
			{
			return true;
		}
		return false;
	}
	

	@Override
	public boolean isInsertEnabled(ActivityContext sourceCtx, ActivityContext targetCtx) {
		for (Object source : sourceCtx.getElements()) {
			Object target = targetCtx.primaryElement;
			// Insert is allowed when any source is an instance of the target's runtime class, so
			// filters go onto filters and categories onto categories.
			if (target != null && (target.getClass().isInstance(source))) {
				return true;
			}
		}
		return false;
	}
	
	
	

	@Override
	public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx, Point relPt, boolean copy, boolean link, int placement) {
		if (targetCtx == null) {
			return;
		}
		// Any placement other than BEFORE inserts after the target.
		boolean after = placement != BEFORE;
		
		// Only a single dragged category is moved; with several sources, or a filter as primary
		// element, the filter branch is tried.
		if (sourceCtx.getElements().size() == 1 && sourceCtx.primaryElement instanceof CategoryFacade) {
			moveCategory((CategoryFacade) sourceCtx.primaryElement, targetCtx.primaryElement, after);
			
		} else if (sourceCtx.primaryElement instanceof ParametricFilterFacade) {
			List<Object> elements = sourceCtx.getElements();
			// For line contexts, the list of elements is refilled with the data of all selected
			// lines.
			if (sourceCtx instanceof LineActivityContext) {
				elements.clear();
				for (TreeLine line : ((LineActivityContext) sourceCtx).selectedLines) {
					elements.add(line.data.getData());
				}
			}
			CategoryFacade section = null;
			ParametricFilterFacade target = null;
			if (targetCtx.primaryElement instanceof CategoryFacade) {
				section = (CategoryFacade) targetCtx.primaryElement;
				
			} else if (targetCtx.primaryElement instanceof ParametricFilterFacade) { 
				target = (ParametricFilterFacade) targetCtx.primaryElement;
			}	
			List<ParametricFilterFacade> toMove = new ArrayList<>();
			for (Object source : elements) {
				if (source instanceof ParametricFilterFacade) {
					toMove.add(((ParametricFilterFacade) source));
				}
			}
			
			// Dropping on a category puts the filters at its top; dropping on a filter puts them
			// before or after it.
			if (section != null) {
				moveFilters(toMove, section);
				section = null;
				
			} else if (target != null) {
				moveFilters(toMove, target, after);
			}
			
		}
	}


	// end IDropHandler ---------------------------



	

	
	
	// Context menus ---------------------------------------

	private MenuElementContainer bgIconBar;
	private MenuElementContainer categoryIconBar;
	private MenuElementContainer filterIconBar;

	@Override
	public boolean hasEntries(ActivityContext context) {
		return true;
	}
	
	

	@Override
	public MenuElementContainer getEntries(ActivityContext ctx) {
		// Entries exist only for line contexts. An empty spot gives the background bar, a category
		// gives the category bar, and any other element gives the filter bar.
		if (ctx != null && ctx instanceof LineActivityContext) {
		
			if (ctx.primaryElement == null) {
				if (bgIconBar == null) {
					bgIconBar = new MenuElementContainer();
					
					Activity icon = new Activity(I18NKeys.newParametricFilter) {
						public void run() {
							createNewFilter(context);
						}
					};
					icon.image = FILTER_NEW_ICON_IMG;
					bgIconBar.addElement(icon);
					
					icon = new Activity(I18NKeys.newCategory) {
						public void run() {
						createNewCategory(context);
						}
					};
					icon.image = CATEGORY_NEW_ICON_IMG;
					bgIconBar.addElement(icon);
				}
				
				for (MenuElement icon : bgIconBar.getElements()) {
					((Activity) icon).context = ctx;
				}
				return bgIconBar;
				
			} else if (ctx.primaryElement instanceof CategoryFacade) {
				if (categoryIconBar == null) {
					categoryIconBar = new MenuElementContainer();
					
					Activity icon = new Activity(I18NKeys.newParametricFilter) {
						public void run() {
							createNewFilter(context);
						}
					};
					icon.image = FILTER_NEW_ICON_IMG;
					categoryIconBar.addElement(icon);
					
					icon = new Activity(I18NKeys.newCategory) {
						public void run() {
						createNewCategory(context);
						}
					};
					icon.image = CATEGORY_NEW_ICON_IMG;
					categoryIconBar.addElement(icon);
					
					icon = new Activity(I18NKeys.deleteCategory) {
						public void run() {
							((CategoryFacade) context.primaryElement).deleteCategory();
						}
					};
					icon.image = CATEGORY_DELETE_ICON_IMG;
					categoryIconBar.addElement(icon);
					

					icon = new Activity(I18NKeys.renameCategory) {
						public void run() {
							// Starts inline editing in the tree; the edited text arrives later in
							// setValue.
							Notifier.notify(((LineActivityContext)context).mgr.START_EDITING);
						}
					};
					icon.image = CATEGORY_RENAME_ICON_IMG;
					categoryIconBar.addElement(icon);
				}
				
				for (MenuElement icon : categoryIconBar.getElements()) {
					((Activity) icon).context = ctx;
				}
				return categoryIconBar;
				
			} else {
				if (filterIconBar == null) {
					filterIconBar = new MenuElementContainer();
					
					Activity icon = new Activity(I18NKeys.newParametricFilter) {
						public void run() {
							createNewFilter(context);
						}
					};
					icon.image = FILTER_NEW_ICON_IMG;
					filterIconBar.addElement(icon);
					
					icon = new Activity(I18NKeys.copyFilter) {
						public void run() {
							// Copies the selected filter and opens the copy in the editor.
							ParametricFilterFacade filter = copyFilter(((ParametricFilterFacade) context.primaryElement));
							ActivityContext ctx = new ActivityContext(filter);
							ctx.toggle = true;
							CommandDistributor.handleCommand(OpenParametricFilterEditorHandler.COMMAND, ctx);
						}
					};
					icon.image = FILTER_COPY_ICON_IMG;
					filterIconBar.addElement(icon);
					
					icon = new Activity(I18NKeys.deleteFilter) {
						public void run() {
							// Deletes every selected element that is a parametric filter.
							for (Object facade : context.getElements()) {
								if (facade instanceof ParametricFilterFacade) {
									((ParametricFilterFacade) facade).deleteFilter();
								}
							}
						}
					};
					icon.image = FILTER_DELETE_ICON_IMG;
					filterIconBar.addElement(icon);
					
					
					icon = new Activity(I18NKeys.renameFilter) {
						public void run() {				
							Notifier.notify(((LineActivityContext)context).mgr.START_EDITING);
						}
					};
					icon.image = FILTER_RENAME_ICON_IMG;
					filterIconBar.addElement(icon);
				}
				
				for (MenuElement icon : filterIconBar.getElements()) {
					((Activity) icon).context = ctx;
				}
				return filterIconBar;
			}
			
		}
		// Contexts that are not line contexts get no menu.
		return null;
	}


}
