/* Stand-in for the platform library's IImageNames: the root of the image name constants. */
package de.evbenia.core.ui;

/**
 * Image names of the platform; an image is looked up with {@link ImageAdapter#getImage(String)}.
 */
public interface IImageNames {
}
