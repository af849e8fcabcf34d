/*
 * Decides whether one history record passes a single filter row made of a type name, a pk text, a
 * property name and an optional change type. checkDataRecord accepts a record if any of three
 * tests accepts it: one for rows with a blank type, one for records of the named type, and one for
 * records that link to the named object. Empty strings and a null change type act as wildcards.
 */
package de.evbenia.model.ui.history.control;

import de.evbenia.model.I18NKeys;
import de.evbenia.model.history.entities.DataRecord;
import de.evbenia.model.metamodel.entities.TypeDefinition;

public class HistoryFilter {

	public String type = "";
	public String pk = "";
	public String property = "";
	public I18NKeys changeType;
	
	public boolean checkDataRecord(DataRecord d) {
		// The three tests are ORed. For example, type "Order" with pk "5" passes a record of type
		// Order whose pk prints as 5. It also passes a record of another type whose non-base,
		// non-reverse property points to type Order with value 5.
		if (matchsEmptyType(d) || matchesType(d) || matchesRelation(d)) return true;
		else return false;
	}
	
	private boolean matchsEmptyType(DataRecord d) {
		// Applies only when no type is set. pk is compared with String.valueOf of the record's pk,
		// and the property field is ignored.
		if (type.equals("") && (pk.equals("") || pk.equals(String.valueOf(d.pk))) &&
				(changeType == null || d.isChangeType(changeType))) return true;
		else return false;
	}
	
	private boolean matchesType(DataRecord d) {
		// A blank property also matches records with no property definition. A set property needs
		// a non-null pd with an equal name.
		if (type.equals(d.td.getName()) && (pk.equals("") || pk.equals(String.valueOf(d.pk))) &&
				(property.equals("") || (d.pd != null && property.equals(d.pd.getName()))) && 
				(changeType == null || d.isChangeType(changeType))) return true;
		else return false;
	}
	
	private boolean matchesRelation(DataRecord d) {
		// Needs both type and pk, because it looks for a link whose target is exactly that object.
		// The property and change type fields are not consulted here.
		if (d.pd == null || type.equals("") || pk.equals("") || d.value == null) return false;
		TypeDefinition relType = d.pd.getType();
		// Base-type values and properties that have a reverse never count as a link here.
		if (relType == null || relType.isBaseType() || d.pd.reverse != null) return false;
		if (type.equals(relType.getName()) && pk.equals(String.valueOf(d.value))) return true;
		else return false;
	}
	
	public boolean isEmpty() {
		if ("".equals(type) && "".equals(pk) && "".equals(property) &&
				changeType == null) return true;
		else return false;
	}
	
	@Override
	public boolean equals(Object other) {
		// ArrayList.remove relies on this, so the connector's removeFilter drops any filter with
		// equal fields. The change type is compared by identity.
		if (!(other instanceof HistoryFilter)) return false;
		HistoryFilter o = (HistoryFilter)other;
		if (o.type.equals(type) && o.pk.equals(pk) && o.property.equals(property) &&
				o.changeType == changeType) return true;
		else return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(type).append(",").append(pk).append(",")
				.append(property).append(",").append(changeType).toString();
	}
}
