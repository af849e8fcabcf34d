/*
 * Picks the cell editor for each cell of the metamodel tree table. The choice depends on the row's
 * element type (type, relation, controlled path or property) and on which connector column the
 * cell is in. It offers free-text, description-text, popup-list and navigation-rule editors, plus
 * a lazily built editor for fixed values. Null means the cell cannot be edited.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;
import de.evbenia.core.ui.treetable.view.IExtendedCellTemplateFactory;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.FreeTextEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.PopupListEditorTemplate;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.CPathFacade;
import de.evbenia.model.ui.metamodel.control.PropertyFacade;
import de.evbenia.model.ui.metamodel.control.RelationElement;
import de.evbenia.model.ui.metamodel.control.RelationFacade;
import de.evbenia.model.ui.metamodel.control.TabMMConnector;
import de.evbenia.model.ui.metamodel.control.TypeFacade;
import de.evbenia.model.ui.rule.view.NavRuleEditorTemplate;

public class MMCellTemplateFactory extends DefaultCellTemplateFactory 
                                   implements IExtendedCellTemplateFactory, IImageNames
{
  private FreeTextEditorTemplate textTemplate;

  private FreeTextEditorTemplate descTemplate;

  private NavRuleEditorTemplate pathTemplate;

  private PopupListEditorTemplate selectionTemplate;

  private FreeTextEditorTemplate fixValueTemplate;

  public MMCellTemplateFactory(TreeTable table)
  {
    // Unlike the other editors, the path editor is built here and not in createEditorTemplates.
    pathTemplate = new NavRuleEditorTemplate();
    this.table = table;
  }

  protected void createEditorTemplates()
  {
    textTemplate = new FreeTextEditorTemplate();
    descTemplate = new FreeTextEditorTemplate(true);
    selectionTemplate = new PopupListEditorTemplate();
  }


  public String[] getHeadlineImages()
  {
    // These image names are used for the column headlines in their normal and sorted states.
    return new String[]{"mm-headline-normal", "mm-headline-sorted"};
  }

  @Override
  public ICellEditorTemplate getEditorTemplate(TreeCell cell)
  {
    TreeColumn col = cell.getColumn();
    if(col == null) return null;

    // Every row's data must be a TabMMConnector.TreeTableElement, and the table's connector must
    // be a TabMMConnector; otherwise these casts throw ClassCastException.
    Object element = ((TabMMConnector.TreeTableElement)cell.line.data).data;
    TabMMConnector c = (TabMMConnector)table.mgr.connector;

    // The description and responsible columns get the description editor for every kind of row.
    if(col == c.desc || col == c.resp) return descTemplate;

    if(element instanceof TypeFacade)
    {
      if(col == c.name) return textTemplate;
      else if(col == c.history)
      {
        // The history column is shared by all row kinds, so its choice labels are rebuilt on each
        // request. Types and relations offer two choices; paths and properties add a third.
        col.labels.clear();
        col.labels.add(I18NKeys.columnHistoryNo);
        col.labels.add(I18NKeys.columnHistoryYes);
        return selectionTemplate;
      }
      else return null;
    }
    else if(element instanceof RelationElement)
    {
      if(col == c.copy)
      {
        RelationElement rel = (RelationElement)element;
        // A relation's copy cell can be edited only when the relation allows copying at this
        // element's index.
        return rel.rel.canCopy(rel.index) ? selectionTemplate : null;
      }
      else if(col == c.history)
      {
        col.labels.clear();
        col.labels.add(I18NKeys.columnHistoryNo);
        col.labels.add(I18NKeys.columnHistoryYes);
        return selectionTemplate;
      }
      else
      {
        if((col == c.name) || (col == c.desc) || (col == c.resp))
        {
          RelationFacade rel = ((RelationElement)element).rel;
          // The name cell is not editable when the relation is the parent-child facade of its own
          // first end.
          return (col == c.name  &&  rel.end1.prntChldFacade == rel) 
                 ? null : textTemplate;
        }
        else return null;
      }
    }
    else if(element instanceof CPathFacade)
    {
      if(col == c.name) return textTemplate;
      else if(col == c.values) return pathTemplate;
      else if(col == c.history)
      {
        col.labels.clear();
        col.labels.add(I18NKeys.columnHistoryNo);
        col.labels.add(I18NKeys.columnHistoryYes);
        col.labels.add(I18NKeys.columnHistoryLast);
        return selectionTemplate;
      }
      else return null;
    }
    else if(element instanceof PropertyFacade)
    {
      // For properties, type, copy and unique use the popup list. Values and the default value get
      // their own editors, and any other column falls back to plain text.
      if(col == c.type) return selectionTemplate;
      else if(col == c.copy || col == c.unique) return selectionTemplate;
      else if(col == c.history)
      {
        col.labels.clear();
        col.labels.add(I18NKeys.columnHistoryNo);
        col.labels.add(I18NKeys.columnHistoryYes);
        col.labels.add(I18NKeys.columnHistoryLast);
        return selectionTemplate;
      }
      else if(col == c.values) return getFixValueTemplate();
      else if(col == c.defltValue) return pathTemplate;
      else return textTemplate;
    }
    else return null;
  }
  
  /**
   * Built on first use and reused afterwards.
   */
  private FreeTextEditorTemplate getFixValueTemplate()
  {
    if(fixValueTemplate == null) fixValueTemplate = new FreeTextEditorTemplate(true)
    {
      protected String getTextToEdit()
      {
        // The edit starts from the cell's raw data when present, otherwise from its displayed
        // text. The value must be a String or the cast throws.
        return (String)(cell.data != null ? cell.data.getData() : cell.getText());
      }
    };
    return fixValueTemplate;
  }
}
