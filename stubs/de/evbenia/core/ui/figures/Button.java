/* Stand-in for the platform library's Button: a push button figure with a translated caption. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A button: pressing and releasing the left mouse button over it calls the listeners, while it
 * is enabled. It takes its preferred size when created.
 */
public class Button extends Figure {
	/** Told when the button is pressed. */
	public interface IButtonPressedListener {
		void buttonPressed();
	}

	private static final RGB TOP = new RGB(250, 250, 250), BOTTOM = new RGB(215, 215, 215), BORDER = new RGB(120, 120, 120),
			DISABLED = new RGB(160, 160, 160), PRESSED = new RGB(195, 195, 195);

	public II18nMsg msg;
	private boolean enabled = true, down;
	/** shown pressed while set, as the trigger of a command that is on */
	public boolean selected;
	private final List<IButtonPressedListener> listeners = new ArrayList<>(1);

	public Button(II18nMsg msg) {
		this.msg = msg;
		bounds.setSize(getPreferredSize());
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				down = enabled && me.button == 1;
				repaint();
				me.consume();
			}

			public void mouseReleased(MouseEvent me) {
				boolean fire = down && bounds.contains(me.loc);
				down = false;
				repaint();
				if (fire)
					for (IButtonPressedListener l : new ArrayList<>(listeners))
						l.buttonPressed();
			}
		});
	}

	public void addListener(IButtonPressedListener l) {
		listeners.add(l);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		repaint();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return Graphics.textExtent(I18NMessages.getMessage(msg), getFont()).expand(24, 10);
	}

	public void paint(Graphics g) {
		Rectangle r = bounds;
		g.pushState();
		g.setAntialias(true);
		g.setForeground(down || selected ? PRESSED : TOP);
		g.setBackground(BOTTOM);
		g.fillGradient(r, true);
		g.setForeground(BORDER);
		g.drawRoundRectangle(r, 6);
		String text = I18NMessages.getMessage(msg);
		Dimension d = Graphics.textExtent(text, getFont());
		g.setFont(getFont());
		g.setForeground(enabled ? getForegroundColor() : DISABLED);
		g.drawText(text, r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 2);
		g.popState();
	}
}
