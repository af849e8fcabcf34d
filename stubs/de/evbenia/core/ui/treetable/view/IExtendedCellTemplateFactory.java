/* Stand-in for the platform library's IExtendedCellTemplateFactory: a template factory that also styles the headline. */
package de.evbenia.core.ui.treetable.view;

/**
 * Template factory that also gives the images of the table's headline.
 */
public interface IExtendedCellTemplateFactory extends ICellTemplateFactory {

	/** Returns the names of the headline background images: normal, then sorted. */
	String[] getHeadlineImages();
}
