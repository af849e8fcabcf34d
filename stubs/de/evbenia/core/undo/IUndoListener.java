/* Stand-in for the platform library's IUndoListener: the type of a listener to an undo manager's lists. */
package de.evbenia.core.undo;

/**
 * A listener to an undo manager's lists, as an {@code IExtendedSetDataConnector} hands one on.
 * Nothing here calls it, so it declares no member.
 */
public interface IUndoListener {
}
