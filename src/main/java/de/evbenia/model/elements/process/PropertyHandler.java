package de.evbenia.model.elements.process;

import de.evbenia.core.utils.InvalidArgumentException;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.IListEntry;
import de.evbenia.model.elements.entities.PropertyList;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.metamodel.entities.PropertyDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets and clears the property values of elements. Relations are kept on both sides: relating
 * an element also relates the reverse property of the other element, and a to-one end gives
 * up its former partner. Each change is announced by {@link ModelKernelManager#notifyChange}.
 */
public class PropertyHandler {

	/**
	 * Sets a value, or relates an element (added to a to-many property).
	 * 
	 * @throws InvalidArgumentException if a relation is given no element of its type
	 */
	public static void setFieldEntry(TypedElement te, PropertyDefinition pd, IFieldEntry entry)
			throws InvalidArgumentException, EvaluationException {
		if (!pd.getType().isBaseType()) {
			if (!(entry instanceof TypedElement))
				throw new InvalidArgumentException("No element for " + pd.getPropName() + ": " + entry);
			relate(te, pd, (TypedElement) entry, null, true);
			return;
		}
		IFieldEntry current = te.getValueIfExist(pd);
		IFieldEntry old = current instanceof IEntryWrapper ? ((IEntryWrapper) current).getEntry() : current;
		if (current instanceof HistoryEntry)
			((HistoryEntry) current).setEntry(entry);
		else
			te.setPropertyInternal(pd, entry);
		ModelKernelManager.notifyChange(new ModelChangeItem(te, pd, I18NKeys.chTypeSet, old, entry));
	}

	/**
	 * Relates the other element through the property.
	 * 
	 * @param before      the element before which the other one is put into a to-many list, or
	 *                    null to append it
	 * @param withReverse whether the reverse property of the other element is related, too
	 * @throws InvalidArgumentException if the property is no relation to the type of the other
	 *                                  element
	 */
	public static void relate(TypedElement te, PropertyDefinition pd, TypedElement other,
			TypedElement before, boolean withReverse) throws InvalidArgumentException, EvaluationException {
		if (pd.getType() != other.td)
			throw new InvalidArgumentException(other + " does not fit " + pd.getPropName());
		PropertyDefinition rpd = withReverse ? pd.reverse : null;
		if (!pd.isToMany()) {
			TypedElement old = getSingle(te, pd);
			if (old == other)
				return;
			if (old != null && rpd != null)
				unlink(old, rpd, te);
		}
		link(te, pd, other, before);
		if (rpd != null) {
			TypedElement old = rpd.isToMany() ? null : getSingle(other, rpd);
			if (old != null && old != te)
				unlink(old, pd, other);
			link(other, rpd, te, null);
		}
	}

	/**
	 * Cuts the relation to the other element on both sides.
	 */
	public static void unrelate(TypedElement te, PropertyDefinition pd, TypedElement other)
			throws EvaluationException {
		unlink(te, pd, other);
		if (pd.reverse != null)
			unlink(other, pd.reverse, te);
	}

	/**
	 * Removes the value of the property; the relations are cut on both sides.
	 */
	public static void clearPropertyList(TypedElement te, PropertyDefinition pd)
			throws InvalidArgumentException, EvaluationException {
		if (pd.getType().isBaseType()) {
			IFieldEntry old = te.getValueIfExist(pd);
			te.setPropertyInternal(pd, null);
			if (old != null)
				ModelKernelManager.notifyChange(new ModelChangeItem(te, pd, I18NKeys.chTypeSet, old, null));
			return;
		}
		for (TypedElement other : getRelatedAsList(te, pd))
			unrelate(te, pd, other);
		te.setPropertyInternal(pd, null);
	}

	/**
	 * Removes the relations of the property on this side only; the reverse property of the
	 * related elements keeps them.
	 */
	public static void clearOneSideRelation(TypedElement te, PropertyDefinition pd)
			throws InvalidArgumentException, EvaluationException {
		for (TypedElement other : getRelatedAsList(te, pd))
			unlink(te, pd, other);
		te.setPropertyInternal(pd, null);
	}

	/**
	 * @return a new list of the elements related through the property
	 * @throws InvalidArgumentException if the property is no relation
	 */
	public static List<TypedElement> getRelatedAsList(TypedElement te, PropertyDefinition pd)
			throws InvalidArgumentException {
		if (pd.getType() == null || pd.getType().isBaseType())
			throw new InvalidArgumentException(pd.getPropName() + " is no relation");
		List<TypedElement> result = new ArrayList<TypedElement>();
		IFieldEntry entry = unwrap(te.getProperty(pd));
		if (entry instanceof PropertyList) {
			for (IListEntry e : ((PropertyList) entry).list)
				if (unwrap(e) instanceof TypedElement)
					result.add((TypedElement) unwrap(e));
		} else if (entry instanceof TypedElement)
			result.add((TypedElement) entry);
		return result;
	}

	private static IFieldEntry unwrap(IFieldEntry entry) {
		return entry instanceof IEntryWrapper ? ((IEntryWrapper) entry).getEntry() : entry;
	}

	/**
	 * @return the element of a to-one relation, or null
	 */
	private static TypedElement getSingle(TypedElement te, PropertyDefinition pd) {
		IFieldEntry entry = unwrap(te.getProperty(pd));
		return entry instanceof TypedElement ? (TypedElement) entry : null;
	}

	/** Adds the relation on this side only. */
	private static void link(TypedElement te, PropertyDefinition pd, TypedElement other, TypedElement before) {
		if (pd.isToMany()) {
			IFieldEntry entry = unwrap(te.getProperty(pd));
			PropertyList list;
			if (entry instanceof PropertyList)
				list = (PropertyList) entry;
			else {
				list = te.newPropertyList(pd);
				if (entry instanceof TypedElement)
					list.list.add((TypedElement) entry);
			}
			for (IListEntry e : list.list)
				if (unwrap(e) == other)
					return;
			int index = before != null ? list.list.indexOf(before) : -1;
			list.list.add(index >= 0 ? index : list.list.size(), other);
		} else {
			if (getSingle(te, pd) == other)
				return;
			te.setPropertyInternal(pd, other);
		}
		ModelKernelManager.notifyChange(new ModelChangeItem(te, pd, I18NKeys.chTypeLinked, null, other));
	}

	/** Removes the relation on this side only. */
	private static void unlink(TypedElement te, PropertyDefinition pd, TypedElement other) {
		IFieldEntry entry = unwrap(te.getProperty(pd));
		boolean removed = false;
		if (entry instanceof PropertyList) {
			for (Iterator<IListEntry> it = ((PropertyList) entry).list.iterator(); it.hasNext();)
				if (unwrap(it.next()) == other) {
					it.remove();
					removed = true;
				}
		} else if (entry == other) {
			te.setPropertyInternal(pd, null);
			removed = true;
		}
		if (removed)
			ModelKernelManager.notifyChange(new ModelChangeItem(te, pd, I18NKeys.chTypeCut, null, other));
	}
}
