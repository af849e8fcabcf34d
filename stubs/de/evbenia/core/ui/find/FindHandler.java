/* Stand-in for the platform library's FindHandler: the find dialog for the active searchable view. */
package de.evbenia.core.ui.find;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;

import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Keeps the searchable view that is active at the moment (a client) and shows one find dialog
 * that passes each search to it.
 */
public class FindHandler {

	/** A view that can be searched, e.g. a table. */
	public interface IFindClient {
		/**
		 * Moves the focus to the next occurrence of the text after (or before) the current focus.
		 *
		 * @return <code>false</code> if the text does not occur
		 */
		boolean find(String text, boolean forward);
	}

	private static final FindHandler DEFAULT = new FindHandler();

	private IFindClient client;
	private II18nMsg title;
	private JDialog dialog;

	public static FindHandler getDefault() {
		return DEFAULT;
	}

	/** Makes the client the one that searches go to; title names it in the dialog. */
	public synchronized void activateClient(IFindClient client, II18nMsg title) {
		this.client = client;
		this.title = title;
		if (dialog != null)
			SwingUtilities.invokeLater(() -> dialog.setTitle(title()));
	}

	/** Drops the client if it is the active one, and closes the dialog then. */
	public synchronized void deactivateClient(Object client) {
		if (this.client == client) {
			this.client = null;
			if (dialog != null) {
				JDialog d = dialog;
				dialog = null;
				SwingUtilities.invokeLater(d::dispose);
			}
		}
	}

	/** Opens the find dialog for the active client; does nothing without one. */
	public synchronized void openFind() {
		if (client == null)
			return;
		if (dialog == null) {
			JDialog d = new JDialog((java.awt.Frame) null, title(), false);
			JTextField text = new JTextField(20);
			JButton next = new JButton(">"), prev = new JButton("<");
			next.addActionListener(e -> find(text, true));
			text.addActionListener(e -> find(text, true));
			prev.addActionListener(e -> find(text, false));
			d.getContentPane().setLayout(new FlowLayout());
			d.getContentPane().add(text);
			d.getContentPane().add(prev);
			d.getContentPane().add(next);
			d.pack();
			d.setAlwaysOnTop(true);
			dialog = d;
		}
		JDialog d = dialog;
		SwingUtilities.invokeLater(() -> d.setVisible(true));
	}

	private void find(JTextField text, boolean forward) {
		IFindClient c = client;
		// The field turns red while the text is not found.
		boolean found = c != null && !text.getText().isEmpty() && c.find(text.getText(), forward);
		text.setForeground(found || text.getText().isEmpty() ? java.awt.Color.BLACK : java.awt.Color.RED);
	}

	private String title() {
		return title == null ? "" : I18NMessages.getMessage(title);
	}
}
