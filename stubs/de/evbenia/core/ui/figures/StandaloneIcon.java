/* Stand-in for the platform library's StandaloneIcon: a clickable icon with a tooltip, optionally two-state. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

/**
 * An icon that reacts to clicks through its mouse listeners. It has an inactive and an active
 * state, each with image and tooltip (a missing active image keeps the inactive one). If
 * {@link #activity} is a toggle, each click switches the state.
 */
public class StandaloneIcon extends Figure {
	/** Image and tooltip of the icon; toggle makes clicks switch the state. */
	public final Activity activity;
	private final String image, activeImage;
	private final II18nMsg tip, activeTip;
	private boolean active;

	public StandaloneIcon(String image, II18nMsg tip) {
		this(image, null, tip, null);
	}

	public StandaloneIcon(String image, String activeImage, II18nMsg tip, II18nMsg activeTip) {
		this.image = image;
		this.activeImage = activeImage;
		this.tip = tip;
		this.activeTip = activeTip;
		activity = new Activity(tip) {
			public void run() {
				setActive(!active);
			}
		};
		activity.image = image;
		cursor = Cursor.HAND;
		addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				if (activity.toggle)
					activity.run();
			}
		});
	}

	private Image current() {
		return ImageAdapter.getImage(active && activeImage != null ? activeImage : image);
	}

	public void setActive(boolean active) {
		this.active = active;
		activity.image = active && activeImage != null ? activeImage : image;
		activity.text = active && activeTip != null ? activeTip : tip;
		repaint();
	}

	/** Sets the size of the figure to that of its image. */
	public void adaptToImageSize() {
		setSize(getPreferredSize());
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return current().getBounds().getSize();
	}

	public II18nMsg getToolTip(MouseEvent me) {
		return activity.text;
	}

	public void paint(Graphics g) {
		super.paint(g);
		Image img = current();
		g.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
