package de.evbenia.model.ui.filters.control;

import de.evbenia.core.logging.II18nMsg;

/**
 * 
 * Key for changes on parametric filters and categories.<br>
 * Is a i18n message.<br>
 *
 */
public enum ParametricFilterEventKey implements II18nMsg {

	categoryCreated("ParaFilterChangeEvent.categoryCreated.Text"), //$NON-NLS-1$
	categoryDeleted("ParaFilterChangeEvent.categoryDeleted.Text"), //$NON-NLS-1$
	categoryMoved("ParaFilterChangeEvent.categoryMoved.Text"), //$NON-NLS-1$
	categoryNameChanged("ParaFilterChangeEvent.categoryNameChanged.Text"), //$NON-NLS-1$

	filterCreated("ParaFilterChangeEvent.filterCreated.Text"), //$NON-NLS-1$
	filterDeleted("ParaFilterChangeEvent.filterDeleted.Text"), //$NON-NLS-1$
	filterMoved("ParaFilterChangeEvent.filterMoved.Text"), //$NON-NLS-1$
	filterNameChanged("ParaFilterChangeEvent.filterNameChanged.Text"), //$NON-NLS-1$
	filterCopied("ParaFilterChangeEvent.filterCopied.Text"), //$NON-NLS-1$
	
	typeFilterCreated("ParaFilterChangeEvent.typeFilterCreated.Text"), //$NON-NLS-1$
	typeFilterDeleted("ParaFilterChangeEvent.typeFilterDeleted.Text"), //$NON-NLS-1$
	typeFilterTypeChanged("ParaFilterChangeEvent.typeFilterTypeChanged.Text"), //$NON-NLS-1$
	typeFilterRuleChanged("ParaFilterChangeEvent.typeFilterRuleChanged.Text"); //$NON-NLS-1$
	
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
