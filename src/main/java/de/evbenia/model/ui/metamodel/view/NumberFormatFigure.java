/*
 * Lets the user edit a NumberFormatter through a pattern text field, a locale list and, if
 * requested, a no-zero-values checkbox. setFormatter must be called before anything is shown or
 * edited, since both refresh and every listener use the formatter. Each edit writes one setting to
 * the formatter, and refresh then reads all settings back into the controls, so the display shows
 * what the formatter accepted.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.figures.Checkbox;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.evaluation.formatting.NumberFormatter;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

import java.util.Arrays;

public class NumberFormatFigure extends Figure implements IImageNames {
	/**
	 * The first entry stands for the formatter's empty locale string; the others carry their
	 * locale code as key.
	 */
	private final static II18nMsg[] LOCALE_TEXTS = { new I18NWrapper("system"), new I18NWrapper("DE"), new I18NWrapper("EN"), new I18NWrapper("FR") };

	private NumberFormatter formatter;

	private FigureBar bar;
	private FigureBar bar2;
	private TextFigure format;
	private SelectionListFigure locale;
	private Checkbox no0Values;
	/**
	 * Fixed at construction; when false, no0Values is never created and every use of it is
	 * skipped.
	 */
	private boolean showNo0Values;

	public NumberFormatFigure(boolean showNo0Values) {
		this.showNo0Values = showNo0Values;
		createContent();
		hookListeners();
	}

	private void createContent() {
		// The outer bar wraps the inner bar, and layout and preferred size delegate to the outer
		// bar.
		add(bar2 = new FigureBar(0, 5, false));
		bar2.add(bar = new FigureBar(0, 10, true, 1));
		bar.grabLongitudinal = 2;
		bar.add(format = new TextFigure("", false));
		format.minWidth = 150;
		bar.add(new LabeledAnyFigure(I18NKeys.numLocale, locale = new SelectionListFigure(false)));
		if (showNo0Values) {
			bar.add(no0Values = new Checkbox(I18NKeys.no0Values));
		}
		locale.setLabels(Arrays.asList(LOCALE_TEXTS));
	}

	protected void layout() {
		bar2.setSize(bounds.getSize());
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return bar2.getPreferredSize(wHint, hHint);
	}

	public void setFormatter(NumberFormatter formatter) {
		this.formatter = formatter;
		refresh();
	}

	private void refresh() {
		format.setText(formatter.getVisiblePattern());
		format.setDefaultMode(formatter.isDefaultPattern());
		String loc = formatter.getLocale();
		// An empty locale selects the shared system entry, so later equality checks against
		// LOCALE_TEXTS[0] match it.
		locale.setMsg("".equals(loc) ? LOCALE_TEXTS[0] : new I18NWrapper(loc));

		if (showNo0Values) {
			no0Values.setActive(formatter.isNo0Values());
		}
	}

	public void refreshLabels() {
		refresh();
	}

	private void hookListeners() {
		format.addEditListener(new EditListener.Stub() {
			public boolean applyEditorValue() {
				try {
					// A pattern the formatter rejects throws IllegalArgumentException; its message
					// is shown and returning false refuses the entered value.
					formatter.editPattern(format.getText());
					refresh();
				}
				catch (IllegalArgumentException e) {
					Logger.showMessage(new I18NWrapper(e.getMessage()));
					return false;
				}
				return true;
			}
		});

		locale.addEditListener(new EditListener.Stub() {
			public boolean applyEditorValue() {
				II18nMsg msg = locale.getMsg();
				String txt = "";
				// Choosing the system entry sends an empty string; any other entry sends its key,
				// e.g. "FR".
				if (!msg.equals(LOCALE_TEXTS[0])) {
					txt = msg.getKey();
				}
				formatter.editLocale(txt);
				refresh();
				return true;
			}
		});

		if (showNo0Values) {
			no0Values.addListener(new SwitchableImageFigure.ISwitchImageListener.Stub() {
				public boolean imageAboutToSwitch() {
					// Runs before the image switches, so the new value is the negation of the
					// current checked state.
					formatter.editNo0Values(!no0Values.isChecked());
					return true;
				}
			});
		}

	}
}
