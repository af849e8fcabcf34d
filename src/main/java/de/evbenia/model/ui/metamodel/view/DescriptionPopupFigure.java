/*
 * Builds a popup for editing the description and the responsible-person text of an
 * IFacadeWithDescription. Each field has a heading label above it, and the four parts are stacked
 * top to bottom. Applying an edit writes the text back to the facade; applying or cancelling
 * returns focus to the popup. A move listener on each text field resizes the whole popup to its
 * preferred size, so it grows with its content. startEditing refreshes the texts, opens the popup
 * and puts the description field into edit mode.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.IFacadeWithDescription;

public class DescriptionPopupFigure extends ExpandingPopupFigure implements IImageNames
{
  private IFacadeWithDescription facade;

  private Label descLabel;

  private TextFigure desc;

  private Label respLabel;

  private TextFigure resp;

  /**
   * The facade is fixed for the popup's lifetime; refresh and both edit listeners read from it or
   * write to it.
   */
  public DescriptionPopupFigure(IFacadeWithDescription facade)
  {
    this.facade = facade;
  }

  protected void createContent()
  {
    isViewDependent = true;
    opaque = true;
    bgColor = DESCRIPTION_BG_COLOR;

    add(descLabel = new Label(I18NKeys.description));
    descLabel.fgColor = DESCRIPTION_LABEL_FG;
    add(desc = new TextFigure("", true));
    desc.bgColor = DESCRIPTION_TEXT_BG_COLOR;

    add(respLabel = new Label(I18NKeys.responsible));
    respLabel.fgColor = DESCRIPTION_LABEL_FG;
    add(resp = new TextFigure("", true));
    resp.bgColor = DESCRIPTION_TEXT_BG_COLOR;

    Font font = FontManager.getFont(1.2, 1);
    descLabel.setFont(font);
    respLabel.setFont(font);

    // Runs last because the listeners attach to desc and resp, which only exist from the lines
    // above.
    hookExpandListeners();
  }

  public void refresh()
  {
    refreshLabels();
    desc.setText(facade.getDescription());
    resp.setText(facade.getResponsible());
  }

  public void startEditing(Figure parent, Rectangle bounds)
  {
    refresh();
    openPopup(parent, bounds, new Rectangle(0, 0, getPreferredSize()));
    // Editing is enabled after the popup opens, so the description field is ready for typing as
    // soon as it is shown.
    desc.enableEdit();
  }

  @Override
  protected void layout()
  {
    // The inner width is at least 280: at least 300, less 10 pixels of margin on each side.
    int width = bounds.width < 300 ? 300 : bounds.width;
    width -= 20;

    // Parts are stacked from y = 3 with a 3-pixel gap. The description area is at least 280x100,
    // and the responsible area at least 280x50.
    Rectangle rBnds = new Rectangle(10, 3, descLabel.getPreferredSize());
    descLabel.setBounds(rBnds);
    rBnds.y += rBnds.height + 3;

    rBnds.setSize(new Dimension(width, 100).union(desc.getPreferredSize(width, -1)));
    desc.setBounds(rBnds);
    rBnds.y += rBnds.height + 3;

    rBnds.setSize(respLabel.getPreferredSize());
    respLabel.setBounds(rBnds);
    rBnds.y += rBnds.height + 3;

    rBnds.setSize(new Dimension(width, 50).union(resp.getPreferredSize(width, -1)));
    resp.setBounds(rBnds);

    super.layout();
  }

  public Dimension getPreferredSize(int wHint, int hHint)
  {
    int width = 280;
    Dimension d1 = descLabel.getPreferredSize();
    // The floors used here match layout. Two 16-high labels with text at minimum size give 16 +
    // 100 + 16 + 50 = 182. This is then padded by 20 in width, and by 15 plus the close image
    // height plus 20 in height.
    Dimension d2 = new Dimension(width, 100).union(desc.getPreferredSize(width, -1));

    d1.width = Math.max(d1.width, d2.width);
    d1.height += d2.height;

    d2 = respLabel.getPreferredSize();
    d1.width = Math.max(d1.width, d2.width);
    d1.height += d2.height;

    d2 = new Dimension(width, 50).union(resp.getPreferredSize(width, -1));
    d1.width = Math.max(d1.width, d2.width);
    d1.height += d2.height;

    d1.width += 20;
    d1.height += 15;
    d1.height += closeImage.bounds.height + 20;

    return d1;
  }

  @Override
  protected void hookListeners()
  {
    // The superclass listeners are installed first; then each text field gets its own apply and
    // cancel handling.
    super.hookListeners();

    desc.addEditListener(new EditListener()
    {
      public boolean applyEditorValue()
      {
        facade.setDescription(desc.getText());
        // Focus goes back to the popup after each apply or cancel, so the text field leaves edit
        // mode.
        requestFocus();
        return true;
      }
      public void cancelEditing()
      {
        requestFocus();
      }
    });

    resp.addEditListener(new EditListener()
    {
      public boolean applyEditorValue()
      {
        facade.setResponsible(resp.getText());
        requestFocus();
        return true;
      }
      public void cancelEditing()
      {
        requestFocus();
      }
    });
  }

  private void hookExpandListeners()
  {
    desc.addFigureMoveListener(new IFigureMoveListener()
    {
      public void coordinateSystemChanged(Figure reference)
      {
        // Each time the text field moves or resizes, the popup is sized again to the sum computed
        // in getPreferredSize.
        setSize(getPreferredSize());
      }
    });

    resp.addFigureMoveListener(new IFigureMoveListener()
    {
      public void coordinateSystemChanged(Figure reference)
      {
        setSize(getPreferredSize());
      }
    });
  }
}
