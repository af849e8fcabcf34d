package de.evbenia.model.ui.filters.control;

import de.evbenia.core.logging.II18nMsg;

/**
 * 
 * Key for changes on parametric filters and categories.<br>
 * Is a i18n message.<br>
 *
 */
public enum ParametricFilterEventKey implements II18nMsg {

	categoryCreated("ParaFilterChangeEvent.categoryCreated.Text"), //$NON-NLS-N$
	categoryDeleted("ParaFilterChangeEvent.categoryDeleted.Text"), //$NON-NLS-N$
	categoryMoved("ParaFilterChangeEvent.categoryMoved.Text"), //$NON-NLS-N$
	categoryNameChanged("ParaFilterChangeEvent.categoryNameChanged.Text"), //$NON-NLS-N$

	filterCreated("ParaFilterChangeEvent.filterCreated.Text"), //$NON-NLS-N$
	filterDeleted("ParaFilterChangeEvent.filterDeleted.Text"), //$NON-NLS-N$
	filterMoved("ParaFilterChangeEvent.filterMoved.Text"), //$NON-NLS-N$
	filterNameChanged("ParaFilterChangeEvent.filterNameChanged.Text"), //$NON-NLS-N$
	filterCopied("ParaFilterChangeEvent.filterCopied.Text"), //$NON-NLS-N$
	
	typeFilterCreated("ParaFilterChangeEvent.typeFilterCreated.Text"), //$NON-NLS-N$
	typeFilterDeleted("ParaFilterChangeEvent.typeFilterDeleted.Text"), //$NON-NLS-N$
	typeFilterTypeChanged("ParaFilterChangeEvent.typeFilterTypeChanged.Text"), //$NON-NLS-N$
	typeFilterRuleChanged("ParaFilterChangeEvent.typeFilterRuleChanged.Text"); //$NON-NLS-N$
	
	public final String name;
	
	/**
	 * Create a new instance with given name.
	 * @param key for I18NMessages' property
	 */
	private ParametricFilterEventKey(String key) {
		this.name = key;
	}

	
	@Override
	public String getKey() {
		return name;
	}

}
