/*
 * Editable view of one property definition for the metamodel editor's table. refresh copies the
 * definition's name, type, headline, texts, fixed values, format and flags into the public fields,
 * and update writes the editable ones back. The public setters do not change the fields
 * themselves; they pass the new value to the owning type's controller. The formatter and the
 * default-value rule facade are built lazily on first use. A target-type change discards the
 * formatter, so the next getFormatter call builds one that matches the new type.
 */
package de.evbenia.model.ui.metamodel.control;

import de.evbenia.core.facades.IFacade;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.treetable.control.IDataElement;
import de.evbenia.model.evaluation.formatting.DateFormatter;
import de.evbenia.model.evaluation.formatting.IEvalResultFormatter;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.evaluation.formatting.ToStringFormatter;
import de.evbenia.model.evaluation.process.EditabilityTester;
import de.evbenia.model.history.process.ModelHistoryManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.DecimalTypeDefinition;
import de.evbenia.model.metamodel.entities.basetypes.IntegerTypeDefinition;
import de.evbenia.model.metamodel.process.BaseTypeFactory;
import de.evbenia.model.ruleparsing.entities.ValidationContext;
import de.evbenia.model.ruleparsing.process.NavRuleManager;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.rule.control.IRuleFacade;

import java.util.List;

public class PropertyFacade implements IFacadeWithDescription, IFacadeWithFormat, IFacade<PropertyDefinition>, IDataElement {
	public TypeFacade type;
	public PropertyDefinition pd;
	
	public String name = "";
	public TypeDefinition targetType = BaseTypeFactory.getStringType();
	public String defltHeadline;
	public String fixedValues;
	private IEvalResultFormatter  formatter;
	private String pattern; // keeps the numeric pattern while switching between numeric types
	public boolean copy = true;
	/**
	 * New properties default to history 1 when the history manager captures history, otherwise 0;
	 * getHistKey maps 1 to yes, 2 to last and any other value to no.
	 */
	public int history = ModelHistoryManager.captureHistory ? 1  :  0;
	public int unique;
	public String description;
	public String responsible;

	/**
	 * Set only through setHidden and cleared by every refresh; isHidden also reports true when
	 * dontShow is set.
	 */
	transient boolean hidden;
	public boolean dontShow;

	/** this flag indicates whether property was created during editing in graphic mode */
	public transient boolean createdInGraphicMode;

	private IRuleFacade.RuleFacade dfltValue;
	
	public PropertyFacade(TypeFacade type) {
		this.type = type;
	}
	
	public PropertyDefinition getElement() {
		return pd;
	}

	public String getDescription() {
		return description;
	}

	public String getResponsible() {
		return responsible;
	}

	public void refresh() {
		hidden = false;

		name = pd.getName();
		targetType = pd.getType();
		defltHeadline = pd.defltHeadline;
		description = pd.description;
		responsible = pd.responsible;
		fixedValues = pd.getValues();

		// Runs after targetType and fixedValues are assigned, so a formatter built here for the
		// first time matches the definition's current type and values.
		getFormatter().setPattern(pd.defltFormat);
		
		copy = pd.copy;
		history = pd.history;
		unique = pd.unique;
		
		// A null stored default leaves the rule facade uncreated here.
		if (pd.dfltValue != null)
			getDfltValueFacade().setText(pd.dfltValue);
		
		refreshProtectionState();
	}
	
	public void refreshProtectionState() {
		// dontShow is the inverse of the show permission, so a property the user may not see
		// reports hidden whatever setHidden was given.
		dontShow = !EditabilityTester.checkPropertyShowPermission(pd);
	}

	public void update() {
		pd.defltHeadline = defltHeadline;
		pd.description = description;
		pd.responsible = responsible;
		pd.setValues(fixedValues);

		// If no formatter was ever built, an empty format is stored.
		pd.setFormat(formatter != null  ?  formatter.getPattern() : "");
		
		pd.copy = copy;
		pd.history = history;
		pd.unique = unique;
		
		if (dfltValue != null)
			pd.dfltValue = dfltValue.getRuleManager().getTextForSave();
	}

	
	public boolean isHidden() {
		if (hidden  ||  dontShow)
			return true;

		return false;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void delete() {
		type.controller.deleteProperty(this);
	}
	
	public void setName(String text) {
		type.controller.setPropName(this, text, true);
	}
	
	public void setDefltHeadline(String text) {
		type.controller.setDefltHeadline(this, text);
	}
	
	public void setFixedValues(String text) {
		// For a boolean target only the first two comma-separated values are kept, trimmed and
		// rejoined; for example "yes, no, maybe" becomes "yes, no". For other types the text
		// passes through unchanged.
		if (targetType == BaseTypeFactory.getBooleanType()) {
			String[] splitted = text.split(",");
			if (splitted.length > 2)
				text = splitted[0].trim() + ", " + splitted[1].trim();
		}
		
		type.controller.setFixedValues(this, text);
	}
	
	public IEvalResultFormatter getFormatter() {
		if (formatter == null) {
			// Non-blank fixed values take precedence over the target type, so an integer property
			// with fixed values still gets a ToStringFormatter; the numeric and date formatters
			// start from the pattern saved by changeTargetType.
			if (fixedValues != null  &&  !"".equals(fixedValues.trim()))
				formatter = new ToStringFormatter(pd);
			else if (targetType == BaseTypeFactory.getIntegerType())
				formatter = new NumberFormatter(pattern, true, false);
			else if (targetType == BaseTypeFactory.getDecimalType())
				formatter = new NumberFormatter(pattern, false, false);
			else if (targetType == BaseTypeFactory.getDateType())
				formatter = new DateFormatter(pattern, false);
			else
				formatter = new ToStringFormatter(pd);
			
			formatter.addChangeListener(new IEvalResultFormatter.ChangeListener() {				
				@Override
				public void changed(String oldPattern, int changetype) {
					String text = formatter.getPattern();
					// The controller is notified only when the pattern text actually differs from
					// the old one.
					if (!text.equals(oldPattern))
						type.controller.formatChanged(PropertyFacade.this, oldPattern);					
				}
			});
			
			// The saved pattern is used once, so a later rebuild does not pick it up again.
			pattern = null;
		}
		
		return formatter; 		
	}
	
	public String getFormat() {
		return getFormatter().getVisiblePattern();
	}
	
	public String getFormatForUndo() {
		return getFormatter().getPattern();
	}
	
	public void setFormat(String text) {
		if (text == null)
			text = "";
		
		// An empty format with no formatter yet returns early, so clearing the field does not
		// create a formatter just to hold an empty pattern.
		if (formatter == null  &&  ("".equals(text.trim())))
			return;			
		
		getFormatter();
		formatter.editPattern(text);
	}
	
	public void resetFormat(String text) {
		if (formatter == null  &&  ("".equals(text.trim())))
			return;			
		
		getFormatter();
		formatter.setPattern(text);		
	}
	
	public void setCopy(boolean copy) {
		type.controller.setCopy(this, copy);
	}	
	
	public void setUnique(int unique) {
		type.controller.setUnique(this, unique);
	}
	
	public void setHistory(int hist) {
		type.controller.setHistory(this, hist);
	}
	
	public IRuleFacade.RuleFacade getDfltValueFacade() {
		if (dfltValue == null) {
			// The validation context is null when the controller has no vmgr.
			ValidationContext ctx = type.controller.vmgr != null  ?  type.controller.vmgr.globalContext.validationCtx : null;
			dfltValue = new IRuleFacade.RuleFacade(new NavRuleManager(type.td, ctx)) {
						@Override
						public void applyEdit(String old, String current) {
							// Edits are handed to the controller together with the previous text.
							type.controller.setDefltValuePath(PropertyFacade.this, old);
						}												
					};	    		
		}
    	
		return dfltValue;
	}
	
	public void setDescription(String text) {
		type.controller.setDescription(this, text);
	}
	
	public void setResponsible(String text) {
		type.controller.setResponsible(this, text);
	}
	
	public int getTargetTypeIndex() {
		List<TypeDefinition> baseTypes = BaseTypeFactory.getBaseTypes();
		for (int i = 0; i < baseTypes.size(); i++) {
			if (baseTypes.get(i).equals(targetType))
				return i;
		}
		return 0; // in case target type is not a base type
	}
	
	public void setTargetType(TypeDefinition td) {
		if (td == null  ||  targetType.equals(td))
			return;			
		
		// The controller is told the old and new type while targetType still holds the old one;
		// changeTargetType then applies the new type.
		type.controller.propTargetTypeSet(this, targetType, td);
		changeTargetType(td);
		fireModified();
	}

	/**
	 * Sets the target type without a transaction, as setTargetType and the undo and redo of its
	 * event do, and drops the formatter so that the next getFormatter() builds one for the type.
	 */
	void changeTargetType(TypeDefinition td) {
		targetType = td;
		
		// store old pattern which may hold information about decimal digits
		if (targetType instanceof IntegerTypeDefinition  ||  targetType instanceof DecimalTypeDefinition) {
			if (formatter instanceof NumberFormatter)
				pattern = formatter.getPattern(); 
		}
		
		// Dropping the formatter makes getFormatter choose a formatter for the new type on its
		// next use.
		formatter = null;

		if (pd != null)
			pd.resetFormatter();
	}
	
	public void setTargetType(String text) { // text names a base type
		setTargetType(BaseTypeFactory.getBaseType(text));
	}
	
	public boolean isNumberTarget() {
		if (isIntegerTarget()  ||  BaseTypeFactory.getDecimalType().equals(targetType))
			return true;
				
		return false;
	}
	
	public boolean isIntegerTarget() {
		return BaseTypeFactory.getIntegerType().equals(targetType);
	}
	
	public boolean isDateTarget() {
		return BaseTypeFactory.getDateType().equals(targetType);
	}
	
	void fireModified() {
		type.controller.fireModified(this);
	}
	
	public II18nMsg getHistKey() {
		switch (history) {
			case  1:
				return I18NKeys.columnHistoryYes;
			case  2:
				return I18NKeys.columnHistoryLast;
			default:
				return I18NKeys.columnHistoryNo;
		}
	}
	
	public II18nMsg getUniqueKey() {
		// Only 1 and 2 map to messages; any other value, including the default 0, returns null,
		// which callers must handle.
		switch (unique) {
			case 1:
				return de.evbenia.model.I18NKeys.uniqueOptional;
			case 2:
				return de.evbenia.model.I18NKeys.uniqueMandatory;
			default:
				return null;
		}
	}
	
	private II18nMsg getMsg() {
		// Qualifies the property with its type name; for example, type "Order" and property "date"
		// give "Order.date".
		String name = type.name + "." + this.name;
		return new I18NMessage(de.evbenia.model.I18NKeys.property, name);
	}
	
	public String toString() {
		return I18NMessages.getMessage(getMsg());
	}
}
