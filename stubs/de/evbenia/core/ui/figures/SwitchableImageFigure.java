/* Stand-in for the platform library's SwitchableImageFigure: shows one of several named images. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one image out of a list. "Active" means the second image is shown. With listeners added
 * a click switches to the next image, unless a listener refuses.
 */
public class SwitchableImageFigure extends ImageFigure {

	/** Asked before a click switches the image. */
	public interface ISwitchImageListener {
		/** @return false to keep the current image */
		boolean imageAboutToSwitch();

		/** Listener that allows every switch. */
		class Stub implements ISwitchImageListener {
			public boolean imageAboutToSwitch() {
				return true;
			}
		}
	}

	protected final String[] imageNames;
	protected int activeIndex;
	private final List<ISwitchImageListener> listeners = new ArrayList<>(0);

	public SwitchableImageFigure(String[] imageNames) {
		super(imageNames[0]);
		this.imageNames = imageNames;
	}

	/** @return the name of the i-th image */
	public String getImage(int index) {
		return imageNames[index];
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	public void setActiveImage(int index) {
		if (index >= 0 && index < imageNames.length) {
			activeIndex = index;
			setImage(imageNames[index]);
		}
	}

	public boolean isActive() {
		return activeIndex == 1;
	}

	/** Shows the second image if active, else the first. */
	public void setActive(boolean active) {
		setActiveImage(active ? 1 : 0);
	}

	/** Makes clicks switch the image after asking the listener. */
	public void addListener(ISwitchImageListener l) {
		if (listeners.isEmpty())
			addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					if (me.button == 1 && bounds.contains(me.loc)) {
						for (ISwitchImageListener sl : new ArrayList<>(listeners))
							if (!sl.imageAboutToSwitch())
								return;
						setActiveImage((activeIndex + 1) % imageNames.length);
					}
				}
			});
		listeners.add(l);
	}
}
