package de.evbenia.model.filters.process;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.undo.UndoManager;
import de.evbenia.core.utils.MapOfLists;
import de.evbenia.environment.Environment;
import de.evbenia.environment.IApplicationComponent;
import de.evbenia.model.evaluation.entities.operands.FilterCategory;
import de.evbenia.model.filters.entities.NamedFilterGroup;
import de.evbenia.model.filters.entities.TypeFilter;
import de.evbenia.model.metamodel.persistence.DataFiles;
import de.evbenia.model.metamodel.process.MetaModelManager;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.variables.process.VariablesManager;

import java.util.List;

/**
 * Holds the parametric filters by category, keeps the undo history of their editors and stores
 * them in the file "filters" of the data folder (see {@link DataFiles}).
 */
public class ParametricFiltersManager extends UndoManager implements IApplicationComponent {
	private static final String FILE = "filters";

	/** sent when the filters were replaced, e.g. read */
	public final EventType MODIFIED = new EventType();
	/** sent before the filters are stored; editors write their state back to {@link #filters} */
	public final EventType COMMIT_DIRTY_ELEMENTS = new EventType();

	/** the filters of each category, categories in order */
	public final MapOfLists<FilterCategory, NamedFilterGroup> filters = new MapOfLists<FilterCategory, NamedFilterGroup>();

	private MetaModelManager mmm;
	private VariablesManager vmgr;

	@Override
	public String getId() {
		return "ParametricFiltersManager";
	}

	@Override
	public double getPriorityLevel() {
		return 5.0;
	}

	@Override
	public void initialize(Environment env) {
		mmm = (MetaModelManager) env.getComponent("MetaModelManager");
		vmgr = (VariablesManager) env.getComponent("VariablesManager");
	}

	/** Reads the stored filters. */
	@Override
	public void start() {
		DataFiles.read(DataFiles.folder(), FILE, in -> {
			for (int i = in.readInt(); i > 0; i--) {
				FilterCategory category = new FilterCategory();
				category.setName(in.readUTF());
				List<NamedFilterGroup> groups = filters.getList(category);
				for (int j = in.readInt(); j > 0; j--) {
					NamedFilterGroup group = new NamedFilterGroup();
					group.name = in.readUTF();
					for (int k = in.readInt(); k > 0; k--) {
						TypeFilter tf = new TypeFilter();
						tf.type = in.readUTF();
						tf.path = in.readUTF();
						group.typeFilters.add(tf);
					}
					groups.add(group);
				}
			}
		});
		Notifier.notify(MODIFIED);
	}

	/** Stores the edits that are not stored yet. */
	@Override
	public void dispose() {
		if (hasUndoTransactions())
			persistFilters();
	}

	public MetaModelManager getMmm() {
		return mmm;
	}

	/** @return the global context, the one filter rules are validated in */
	public ValidationContext getVCtx() {
		return vmgr.globalContext.validationCtx;
	}

	/**
	 * Has the editors write back their state (see {@link #COMMIT_DIRTY_ELEMENTS}) and writes all
	 * filters to the data folder.
	 */
	public void persistFilters() {
		Notifier.notify(COMMIT_DIRTY_ELEMENTS);
		Object[] categories = filters.keyList();
		DataFiles.write(DataFiles.folder(), FILE, false, out -> {
			out.writeInt(categories.length);
			for (Object category : categories) {
				out.writeUTF(((FilterCategory) category).getName());
				List<NamedFilterGroup> groups = filters.getElements(category);
				out.writeInt(groups.size());
				for (NamedFilterGroup group : groups) {
					out.writeUTF(group.name);
					out.writeInt(group.typeFilters.size());
					for (TypeFilter tf : group.typeFilters) {
						out.writeUTF(tf.type);
						out.writeUTF(tf.path);
					}
				}
			}
		});
	}
}
