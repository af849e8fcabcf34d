/* Stand-in for the platform library's ColorDialog: lets the user pick a colour. */
package de.evbenia.core.ui.colors.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.colors.control.ColorController;

import java.awt.Color;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Dialog to choose a colour. Its result is sent as {@link ColorController#CLOSED}.
 */
public class ColorDialog {

	/**
	 * Opens the dialog with the given colour preselected. When it closes, {@link ColorController#CLOSED}
	 * is sent with the chosen colour (<code>null</code> if cancelled) and its listeners are removed.
	 *
	 * @param initial	colour shown first, may be <code>null</code>
	 */
	public static void open(RGB initial) {
		SwingUtilities.invokeLater(() -> {
			JColorChooser chooser = new JColorChooser(initial == null ? Color.WHITE : new Color(initial.red, initial.green, initial.blue));
			RGB[] result = new RGB[1];
			JDialog dialog = JColorChooser.createDialog(null, "", true, chooser, e -> {
				Color c = chooser.getColor();
				result[0] = new RGB(c.getRed(), c.getGreen(), c.getBlue());
			}, null);
			dialog.setVisible(true);
			dialog.dispose();
			Notifier.notify(ColorController.CLOSED, result[0]);
			Notifier.removeListener(ColorController.CLOSED);
		});
	}
}
