/*
 * Holds a single metamodel editor frame, created once in the constructor, and sends every added
 * view into it. New tabs are always MMEditorViewTab instances, whatever the temp flag.
 * hookListeners is overridden to do nothing.
 */
package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

public class MMEditorFrameBlock extends ViewFrameBlock
{
  private ViewFrame frame;

  public MMEditorFrameBlock()
  {
    frame = createFrame();
    add(frame);
  }

  /**
   * Called by the constructor to build the one frame that addView fills.
   */
  public ViewFrame createFrame()
  {
    return new MMEditorViewFrame();
  }
  
  public ViewTab getNewTab(IViewArea view, boolean temp)
  {
    // The temp flag is ignored.
    return new MMEditorViewTab(view);
  }
  
  @Override
  public void addView(IViewArea view)
  {
    frame.addView(view);
  }

  /**
   * Left empty, so this block installs no listeners of its own.
   */
  protected void hookListeners()
  {
  }
}
