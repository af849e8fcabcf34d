/* Stand-in for the platform library's FreeTextEditorTemplate: edits a tree table cell as free text. */
package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;

import java.util.List;

/**
 * Edits a cell in a {@link Text} placed over it. Enter (Ctrl+Enter for multi line texts) and
 * losing the focus apply the text, Escape cancels.
 */
public class FreeTextEditorTemplate extends Figure implements ICellEditorTemplate {
	/** The edited text. */
	protected final Text text;
	/** The edited cell. */
	protected TreeCell cell;
	private final boolean multiLine;
	private RefreshHandler refreshHandler;
	private String original;

	public FreeTextEditorTemplate() {
		this(false);
	}

	/**
	 * @param multiLine
	 * 		{@code true} for a text of several lines
	 */
	public FreeTextEditorTemplate(boolean multiLine) {
		this.multiLine = multiLine;
		text = createText();
		text.opaque = true;
		text.bgColor = new RGB(255, 255, 255);
		text.fgColor = new RGB(0, 0, 0);
		text.focusLostHandler = this::handleTextFocusLost;
		add(text);
		text.addEditListener(new EditListener() {
			public boolean applyEditorValue() {
				RefreshHandler handler = refreshHandler;
				refreshHandler = null;
				if (handler != null) {
					if (text.getText().equals(original)) {
						handler.cancel();
					} else {
						handler.setValue(cell, text.getText());
					}
				}
				return true;
			}

			public void cancelEditing() {
				RefreshHandler handler = refreshHandler;
				refreshHandler = null;
				if (handler != null) {
					handler.cancel();
				}
			}
		});
	}

	/** Creates the edited text. */
	protected Text createText() {
		return new Text(multiLine);
	}

	/** Returns the text to start editing with; by default the text of the cell. */
	protected String getTextToEdit() {
		return cell.getText();
	}

	/**
	 * Narrows the cell bounds to the bounds of the editor, so that the edited text lies where the
	 * cell shows it.
	 */
	protected void adaptBoundIndent(TreeCell cell, Rectangle bounds) {
		int indent = DefaultTextCellTemplate.TEXT_X - Text.TEXT_INSETS.left;
		if (cell.getColumn().showExpandState) {
			indent += TreeTable.getExpandIndent(cell.line);
		}
		bounds.x += indent;
		bounds.width -= indent;
	}

	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		this.cell = cell;
		Rectangle r = bounds.getCopy();
		adaptBoundIndent(cell, r);
		setBounds(r);
	}

	@Override
	protected void layout() {
		int h = Math.max(bounds.height, text.getPreferredSize().height);
		text.setBounds(0, (bounds.height - h) / 2, bounds.width, h);
	}

	@Override
	public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
		original = getTextToEdit();
		text.setText(original);
		this.refreshHandler = refreshHandler;
		text.enableEdit();
	}

	/** Types the keys into the text, replacing it. */
	@Override
	public void insert(List<KeyEvent> kes) {
		if (kes != null) {
			text.selHandler.selectAll();
			for (KeyEvent ke : kes) {
				for (KeyListener l : text.getKeyListeners()) {
					l.keyPressed(ke);
				}
			}
		}
	}

	/** Applies the text when the focus goes elsewhere. */
	protected void handleTextFocusLost(FocusEvent fe) {
		text.applyEditorValue();
	}

	@Override
	public boolean shouldClose(Point loc) {
		Point p = new Point(loc);
		translateToRelative(p);
		return !bounds.contains(p);
	}

	@Override
	public void close() {
		if (refreshHandler != null) {
			text.applyEditorValue();
		}
	}

	@Override
	public void cleanup() {
		refreshHandler = null;
		text.editing = false;
	}
}
