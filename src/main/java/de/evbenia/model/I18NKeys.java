/*
 * Maps each message constant of the model kernel to its resource key, which getKey hands to the
 * message lookup; the constants cover model labels, base type labels and the change kinds of the
 * element history.
 */
package de.evbenia.model;

import de.evbenia.core.logging.II18nMsg;

/**
 * Internationalization (i18n) keys of the model kernel.
 * For details, see {@link II18nMsg}.
 */
public enum I18NKeys implements II18nMsg {

	typeLabel				( "Model.type.Label" ),
	property				( "Model.property.Label" ),
	uniqueOptional			( "Model.uniqueOptional.Text" ),
	uniqueMandatory			( "Model.uniqueMandatory.Text" ),

	baseTypeString			( "BaseTypes.string.Label" ),
	baseTypeInteger			( "BaseTypes.integer.Label" ),
	baseTypeDecimal			( "BaseTypes.decimal.Label" ),
	baseTypeBoolean			( "BaseTypes.boolean.Label" ),
	baseTypeDate			( "BaseTypes.date.Label" ),

	chTypeCreated			( "ModelHistory.created.Text" ),
	chTypeDeleted			( "ModelHistory.deleted.Text" ),
	chTypeSet				( "ModelHistory.set.Text" ),
	chTypeLinked			( "ModelHistory.linked.Text" ),
	chTypeCut				( "ModelHistory.cut.Text" ),
	dataRecord				( "ModelHistory.dataRecord.Text" );

	/** the resource key */
	public final String name;

	private I18NKeys( String name ) {
		this.name = name;
	}

	@Override
	public String getKey() {
		// The field name holds the resource key, while the inherited name() still returns the
		// constant name, such as chTypeSet.
		return name;
	}
}
