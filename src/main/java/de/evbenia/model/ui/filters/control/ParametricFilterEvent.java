package de.evbenia.model.ui.filters.control;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.undo.AbstractTransaction;

/**
 * 
 * Model event to correctly handle changes to parametric filter.<br>
 * Describes the change by an {@link II18nMsg}.
 * @see II18nMsg
 *
 */
public class ParametricFilterEvent extends AbstractTransaction {
	
	/** category facade */
	public CategoryFacade cFacade;
	/** parametric filter facade */
	public final ParametricFilterFacade pFacade;
	/** type filter facade */
	public final TypeFilterFacade tFilter;
	
	/** type of change */
	public final ParametricFilterEventKey type;
	
	/** index to restore */
	public int index;
	
	/** old value if needed */
	public String oldValue;
	/** new value if needed */
	public String newValue;
	
	/**
	 * Root change for changes of categories.<br>
	 * Available keys are {@link ParametricFilterEventKey#categoryCreated},
	 * {@link ParametricFilterEventKey#categoryDeleted},
	 * {@link ParametricFilterEventKey#categoryMoved}
	 * {@link ParametricFilterEventKey#categoryNameChanged}.<br>
	 * This event may contain further events related to one of its parametric filters.
	 * @param cFacade
	 * @param type
	 */
	public ParametricFilterEvent(CategoryFacade cFacade, ParametricFilterEventKey type) {
		this(cFacade, null, type);
		
		switch (type) {
		case categoryNameChanged:
			newValue = cFacade.name;
			break;
		}
	}

	
	/**
	 * Root change for changes of parametric filters.<br>
	 * Provides all required information to track changes of
	 * parametric filters.<br>
	 * Available keys are {@link ParametricFilterEventKey#filterCreated},
	 * {@link ParametricFilterEventKey#filterDeleted},
	 * {@link ParametricFilterEventKey#filterMoved}
	 * {@link ParametricFilterEventKey#filterNameChanged}.<br>
	 * This event may contain further events related to one of its type filters.
	 * @param cFacade the category of the parametric filter
	 * @param pFacade changed parametric filter
	 * @param type the change key as described above
	 */
	public ParametricFilterEvent(CategoryFacade cFacade, ParametricFilterFacade pFacade, ParametricFilterEventKey type) {
		this(pFacade, null, type);
		
		this.cFacade = cFacade;
	}
	
	/**
	 * Change of a parametric filter or one of its type filters.<br>
	 * Available keys are those of parametric filters and
	 * {@link ParametricFilterEventKey#typeFilterCreated},
	 * {@link ParametricFilterEventKey#typeFilterDeleted},
	 * {@link ParametricFilterEventKey#typeFilterTypeChanged}
	 * {@link ParametricFilterEventKey#typeFilterRuleChanged}.
	 * @param pFacade changed parametric filter
	 * @param tFilter changed type filter, may be null
	 * @param type the change key as described above
	 */
	public ParametricFilterEvent(ParametricFilterFacade pFacade, TypeFilterFacade tFilter, ParametricFilterEventKey type) {
		this.pFacade = pFacade;
		this.tFilter = tFilter;
		this.type = type;

		switch (type) {
		case filterNameChanged:
			newValue = pFacade.name;
			break;
			
		case typeFilterTypeChanged:
			newValue = tFilter.getType().getName();
			break;

		case typeFilterRuleChanged:
			newValue = tFilter.getRuleManager().getText();
			break;
		}
	}
	
	@Override
	public boolean hasEvents() {
		return true;
	}

	@Override
	public void undo() {
		switch (type) {
		case categoryCreated:
			cFacade.hidden = true;
			cFacade.controller.fireModified(cFacade);
			break;
		case categoryDeleted:
			cFacade.hidden = false;
			cFacade.controller.fireModified(null);
			break;
		case categoryMoved:
			index = cFacade.controller.moveBack(cFacade, index);
			break;
		case categoryNameChanged:
			cFacade.name = oldValue;
			cFacade.controller.fireModified(null);
			break;
			
		case filterCreated:
			pFacade.hidden = true;
			pFacade.eController.fireModified(pFacade);
			break;
		case filterDeleted:
			pFacade.hidden = false;
			pFacade.eController.fireModified(null);
			break;
		case filterMoved: {
			CategoryFacade newCat = pFacade.eController.getContainingCategory(pFacade);
			index = pFacade.eController.moveBack(pFacade, cFacade, index);
			cFacade = newCat;		
			break; }
		case filterNameChanged:
			pFacade.name = oldValue;
			pFacade.eController.fireModified(null);
			break;
		case filterCopied:
			pFacade.hidden = true;
			pFacade.eController.fireModified(pFacade);
			break;
			
		case typeFilterCreated:
			if (!operations.isEmpty()) {
				operations.get(0).undo();
			}
			tFilter.hidden = true;
			pFacade.controller.fireModified();
			break;
		case typeFilterDeleted:
			tFilter.hidden = false;
			pFacade.controller.fireModified();
			break;
		case typeFilterTypeChanged:
			tFilter.getRuleManager().setBaseType(oldValue);
			pFacade.controller.fireModified();
			break;
		case typeFilterRuleChanged:
			tFilter.getRuleManager().setInitialText(oldValue);
			pFacade.controller.fireModified();
			break;
		}

	}

	@Override
	public void redo() {
		switch (type) {
		case categoryCreated:
			cFacade.hidden = false;
			cFacade.controller.fireModified(cFacade);
			break;
		case categoryDeleted:
			cFacade.hidden = true;
			cFacade.controller.fireModified(null);
			break;
		case categoryMoved:
			index = cFacade.controller.moveBack(cFacade, index);
			break;
		case categoryNameChanged:
			cFacade.name = newValue;
			cFacade.controller.fireModified(null);
			break;
			
		case filterCreated:
			pFacade.hidden = false;
			pFacade.eController.fireModified(pFacade);
			break;
		case filterDeleted:
			pFacade.hidden = true;
			pFacade.eController.fireModified(null);
			break;
		case filterMoved: {
			CategoryFacade oldCat = pFacade.eController.getContainingCategory(pFacade);
			index = pFacade.eController.moveBack(pFacade, cFacade, index);
			cFacade = oldCat;
			break; }
		case filterNameChanged:
			pFacade.name = newValue;
			pFacade.eController.fireModified(null);
			break;
		case filterCopied:
			pFacade.hidden = false;
			pFacade.eController.fireModified(pFacade);
			break;
			
		case typeFilterCreated:
			if (!operations.isEmpty()) {
				operations.get(0).redo();
			}
			tFilter.hidden = false;
			pFacade.controller.fireModified();
			break;
		case typeFilterDeleted:
			tFilter.hidden = true;
			pFacade.controller.fireModified();
			break;
		case typeFilterTypeChanged:
			tFilter.getRuleManager().setBaseType(newValue);
			pFacade.controller.fireModified();
			break;
			
		case typeFilterRuleChanged:
			tFilter.getRuleManager().setInitialText(newValue);
			pFacade.controller.fireModified();
			break;
		}

	}


	public II18nMsg getMsg() {		
		switch (type) {
		case categoryCreated:
			return type;
		case categoryDeleted:
			return type;
		case categoryMoved:
			return type;
		case categoryNameChanged:
			return new I18NMessage(type, new Object[]{newValue});
			
		case filterCreated:
			return type;
		case filterDeleted:
			return type;
		case filterMoved:
			return type;
		case filterNameChanged:
			return new I18NMessage(type, new Object[]{newValue});
		case filterCopied:
			return type;
			
		case typeFilterCreated:
			return type;
		case typeFilterDeleted:
			return type;
		case typeFilterTypeChanged:
			return new I18NMessage(type, new Object[]{newValue});
		case typeFilterRuleChanged:
			return new I18NMessage(type, new Object[]{newValue});
		}
		
		return null;
	}
	
	
	@Override
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}
}
