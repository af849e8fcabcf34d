/*
 * Shows an editable date pattern with a small hint label beside it, both in one horizontal bar.
 * setFormatter must come first, since refresh reads the formatter to show its visible pattern and
 * whether that pattern is the default. When an edit is applied, the text goes back to
 * formatter.editPattern and the field is redrawn from the formatter's state.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.evaluation.formatting.DateFormatter;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;

public class DateFormatFigure extends Figure implements IImageNames
{
  private DateFormatter formatter;

  private FigureBar bar;

  private TextFigure format;

  public DateFormatFigure()
  {
    createContent();
    hookListeners();
  }

  private void createContent()
  {
    // The bar gets 4 pixels of spacing and compress is turned off; it holds the text field and
    // then the hint.
    add(bar = new FigureBar(0, 4, false));
    bar.add(format = new TextFigure("", false));
    Label hint = new Label(I18NKeys.useDateFormat);
    bar.add(hint);
    hint.setFont(FontManager.getFont(0.8, 0));
    bar.compress = false;
  }

  @Override
  protected void layout()
  {
    Dimension size = bounds.getSize();
    bar.setSize(size);
    Dimension d = format.getPreferredSize();
    // The two steps together pin the text field's width to the figure's width, whichever is
    // larger. Its preferred height is kept.
    d.width = Math.max(d.width, size.width);
    d.width = Math.min(d.width, size.width);
    format.setSize(d);
  }

  /**
   * The size is taken from the bar alone; layout sizes the bar to the full bounds.
   */
  public Dimension getPreferredSize(int wHint, int hHint)
  {
    return bar.getPreferredSize(wHint, hHint);
  }

  /**
   * Initializes this figure with a given date format.
   * @param formatter A non-null date format.
   */
  public void setFormatter(DateFormatter formatter)
  {
    this.formatter = formatter;
    refresh();
  }

  /**
   * Refreshes the contents of this figure.
   */
  private void refresh()
  {
    format.setText(formatter.getVisiblePattern());
    // Default mode follows whether the formatter still uses its default pattern.
    format.setDefaultMode(formatter.isDefaultPattern());
  }

  /**
   * Refreshes the labels of this figure.
   */
  public void refreshLabels()
  {
    refresh();
  }

  private void hookListeners()
  {
    format.addEditListener(new EditListener.Stub()
    {
       public boolean applyEditorValue()
       {
          formatter.editPattern(format.getText());
          // The field is redrawn from the formatter, so it shows the pattern as the formatter
          // holds it after editPattern. The true return accepts the edit.
          refresh();
          return true;
       }
    });
  }
}
