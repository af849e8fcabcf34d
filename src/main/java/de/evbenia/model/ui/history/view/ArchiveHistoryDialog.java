/*
 * Dialog for picking a start and end date and archiving the history in that range through an
 * ArchiveHistoryHandler. The date fields and the handler stay in sync both ways: edits push the
 * chosen time into the handler, and its timeUpdated callback writes its times back, blanking a
 * field whose time is null. refresh initialises the handler before reading its dates. Pressing OK
 * runs archiveHistory in place under a wait cursor and then closes the dialog.
 */
package de.evbenia.model.ui.history.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.dialogs.BaseDialog;
import de.evbenia.core.ui.figures.DateTimeSelectionFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.environment.Environment;
import de.evbenia.model.history.process.ArchiveHistoryHandler;
import de.evbenia.model.ui.I18NKeys;

public class ArchiveHistoryDialog extends BaseDialog {
  
  private static final int MARGIN = 20;
  
  private ArchiveHistoryHandler handler;
  private Label headline;
  
  private DateTimeSelectionFigure startDate, endDate;
  private LabeledFigureContainer dates;
  
  public ArchiveHistoryDialog( Environment env ) {
    super( 112 );
    handler = new ArchiveHistoryHandler( env );
  }

  public void addDialogContent() {
    setTitle( I18NKeys.archiveTitle );
    
    root.add( headline = new Label( I18NKeys.archiveHeadline ) );
    root.add( dates = new LabeledFigureContainer() );
    dates.add( startDate = new DateTimeSelectionFigure( I18NKeys.startDate, false, 1 ) );
    dates.add( endDate = new DateTimeSelectionFigure( I18NKeys.endDate, false, DateTimeSelectionFigure.END_OF_DAY ) );

    buttonBar.add( createOKButton( I18NKeys.archiveButton ) );
  }

  @Override
  public void refresh() {
    // handler is assigned only after super(...) returns, so these checks guard any call made while
    // it is still null.
    if( handler != null ) {
      // initialize runs before the getters so the fields show the handler's current range.
      handler.initialize();
      startDate.setTime( handler.getStartDate() );
      endDate.setTime( handler.getEndDate() );
    }
    super.refresh();
  }
  
  @Override
  public void layout() {
    super.layout();
    headline.setBounds( MARGIN, MARGIN, headline.getPreferredSize() );
    // The date block sits 30 units below the headline's bottom-left corner.
    dates.setBounds( headline.bounds.getBottomLeft().translate( 0, 30 ), dates.getPreferredSize() );
  }

  @Override
  protected Dimension getPreferredFigurebarSize( int wHint, int hHint ) {
    // Height becomes the popup height minus the button bar height plus 10; for example, a popup of
    // 300 and a bar of 40 give 270. The size is then widened to fit the headline with MARGIN on
    // both sides.
    Dimension size = startDate.getPopupSize();
    size.height -= buttonBar.getPreferredSize().height - 10;
    return size.union( headline.getPreferredSize().expand( 2 * MARGIN, 0 ) );
  }

  @Override
  protected void hookListeners() {
    super.hookListeners();
    if( handler != null ) {
      handler.addListener( new ArchiveHistoryHandler.UpdateListener() {

        public void timeUpdated() {
          Long time = handler.getStartDate();
          if( time != null ) {
            startDate.setTime( time );
          } else {
            startDate.setText( "" );
          }
          time = handler.getEndDate();
          if( time != null ) {
            endDate.setTime( time );
          } else {
            endDate.setText( "" );
          }
        }
      } );
    }
    startDate.addEditListener( new EditListener.Stub() {
      public boolean applyEditorValue() {
        if( handler != null ) {
          handler.setStartDate( startDate.getTime() );
        }
        return true;
      }
    } );
    endDate.addEditListener( new EditListener.Stub() {
      public boolean applyEditorValue() {
        if( handler != null ) {
          handler.setEndDate( endDate.getTime() );
        }
        return true;
      }
    } );
  }
  
  @Override
  protected void okButtonPressed() {
    // The button stays disabled and the wait cursor stays on while archiving runs.
    okButton.setEnabled( false );
    getWindow().setCursor( Cursor.WAIT );
    try {
      if( handler != null ) {
        handler.archiveHistory();
      }
    } finally {
      getWindow().setCursor( null );
      okButton.setEnabled( true );
      close();
    }
  }
}
