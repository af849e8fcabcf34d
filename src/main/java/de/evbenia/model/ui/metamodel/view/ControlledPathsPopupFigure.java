/*
 * Builds a popup that lists the controlled paths of one type facade in a tree table, under a title
 * label. startEditing stores the facade, refills the table from facade.cPaths and opens the popup
 * at the size given by getPreferredSize. layout then places the label and the table inside the
 * popup's bounds. The inner factory gives a free-text editor to the name column and a
 * navigation-rule editor to every other column, so it reads the same facade field as refresh.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.model.ui.rule.view.NavRuleEditorTemplate;

public class ControlledPathsPopupFigure extends ExpandingPopupFigure implements IImageNames
{
  /**
   * Set only by startEditing; refresh and the inner factory dereference it, so neither may run
   * before the first startEditing call.
   */
  private TypeFacade facade;

  private Label titleLabel;

  private TreeTable table;

  protected void createContent()
  {
    isViewDependent = true;
    opaque = true;
    bgColor = CPATH_BG_COLOR;

    // The label and the table are assigned inside the add calls, so both fields are set before any
    // later line reads them.
    add(titleLabel = new Label(I18NKeys.cPathTitle));
    titleLabel.fgColor = CPATH_LABEL_FG;
    titleLabel.setFont(FontManager.getFont(1.1, 1));

    add(table = new TreeTable());
    // The factory must be built after the table: its constructor hands the outer table field to
    // setTable.
    table.templateFactory = new CellTemplateFactory();
    table.opaque = true;
    table.bgColor = CPATH_TABLE_BG_COLOR;

    ImageAdapter.adaptScrollbars(table.scrolledArea);
  }

  public void refresh()
  {
    table.init(facade.cPaths);
    refreshLabels();
  }

  /**
   * The facade is stored before refresh because refresh reads facade.cPaths. The popup is then
   * opened at its preferred size, placed at the origin.
   */
  public void startEditing(Figure parent, TypeFacade facade, Rectangle bounds)
  {
    this.facade = facade;
    refresh();
    openPopup(parent, bounds, new Rectangle(0,0, getPreferredSize()));
  }

  @Override
  protected void layout()
  {
    // The width is kept to at least 300, less a 10-pixel margin on each side. For example, bounds
    // 250 wide gives 300 - 20 = 280.
    int width = bounds.width < 300 ? 300 : bounds.width;
    width -= 20;
    Rectangle r = new Rectangle(10,10, titleLabel.getPreferredSize());

    titleLabel.setBounds(r);
    r.y += r.height + 3;

    // The table is at least as wide as the inner width and at least 100 high, and it sits 3 pixels
    // below the title. A title at (10,10) that is 16 high puts the table at y = 29.
    Dimension d = table.getPreferredSize(width, -1);
    d.width = Math.max(d.width, width);
    d.height = Math.max(d.height, 100);

    r.setSize(d);
    table.setBounds(r);

    super.layout();
  }

  public Dimension getPreferredSize(int wHint, int hHint)
  {
    int width = 280;
    Dimension d1 = titleLabel.getPreferredSize();
    // The table's preferred size is raised to at least 280 by 100. With a 120x16 title and a
    // 200x80 table, this gives 280x100, so the result is 300 wide and 116 + 26 + the close image
    // height high.
    Dimension d2 = new Dimension(width, 100).union(table.getPreferredSize());

    d1.width = Math.max(d1.width, d2.width);
    d1.height += d2.height;

    d1.width += 20;
    d1.height += 26 + closeImage.bounds.height;

    return d1;
  }

  class CellTemplateFactory extends DefaultCellTemplateFactory
  {
    private NavRuleEditorTemplate pathTemplate;
    private FreeTextEditorTemplate nameTemplate;

    public CellTemplateFactory()
    {
      setTable(ControlledPathsPopupFigure.this.table);
    }

    protected void createEditorTemplates()
    {
      pathTemplate = new NavRuleEditorTemplate();
      nameTemplate = new FreeTextEditorTemplate();
    }

    @Override
    public ICellEditorTemplate getEditorTemplate(TreeCell cell)
    {
      TreeColumn col = cell.getColumn();
      if(col == null) return null;

      // Any non-null column other than the name column gets the path editor.
      if(col == facade.cPaths.name) return nameTemplate;
      else                          return pathTemplate;
    }
  }
}
