/* Stand-in for the platform library's workbench IImageNames: names of the workbench's own images. */
package de.evbenia.workbench;

/**
 * Names of the images of the workbench, extended by the image names of each module.
 */
public interface IImageNames {
}
