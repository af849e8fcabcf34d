/*
 * Declares an empty interface with no members, which marks metamodel editors.
 */
package de.evbenia.model.ui.metamodel.view;

public interface IMMEditor
{

}
