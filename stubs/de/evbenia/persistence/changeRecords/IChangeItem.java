/* Stand-in for the platform library's IChangeItem: one change of the data within a change record. */
package de.evbenia.persistence.changeRecords;

/**
 * One change of the data, collected in a {@link ChangeRecord} when changes are committed.
 */
public interface IChangeItem {
}
