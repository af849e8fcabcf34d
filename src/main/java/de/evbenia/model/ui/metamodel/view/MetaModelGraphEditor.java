package de.evbenia.model.ui.metamodel.view;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.StatuslineArea;
import de.evbenia.core.ui.workbench.view.ZoomFigure;
import de.evbenia.model.metamodel.entities.MetaModel;
import de.evbenia.model.metamodel.entities.TypeDefinition;
import de.evbenia.model.ui.I18NKeys;
import de.evbenia.model.ui.IImageNames;
import de.evbenia.model.ui.metamodel.control.MMEditorController;
import de.evbenia.model.ui.metamodel.susan.ReorderTypesHandler;
import de.evbenia.model.ui.metamodel.susan.RespaceMMHandler;

/**
 * This view area implements a top level area for the meta-model UI modeler.
 *
 */
public class MetaModelGraphEditor extends AbstractViewArea implements IMMEditor, IImageNames {

    public static final String VIEW_KEY = MetaModelGraphEditor.class.getSimpleName();

    private MMEditorPane mmPane;
    /** used to control the scaling in the status line */
    private ZoomFigure zoom = new ZoomFigure();

    /** the internal representation of the meta-model */
    public MetaModel mm;
    /** this array must always have the same length as mm.types */
    public TypeDefinition[] userTypes;
    private boolean scaleChanging;
    private MMEditorController controller;
    private ReorderTypesHandler reorderHandler;
    private RespaceMMHandler respaceHandler;

    public MetaModelGraphEditor() {
        // createContent() must run first, because the listeners read SCALE_CHANGED from the pane
        // instance.
        createContent();
        hookListeners();
    }

    @Override
    public II18nMsg getTitle() {
        return I18NKeys.graphTitle;
    }

    @Override
    public Object getViewKey() {
        return VIEW_KEY;
    }

    /**
     * Sets the controller to initialize the graph view.
     *
     * @param controller Current main controller.
     */
    public void setController(MMEditorController controller) {
        this.controller = controller;
        mmPane.setController(controller);
        // The layout commands move types as edits, so they follow the edit state.
        synchronized (controller.editChangedListeners) {
            controller.editChangedListeners.add(new MMEditorController.IEditChangedListener() {
                public void editableChanged() {
                    enableLayoutHandlers();
                }
            });
        }
    }

    private void createContent() {
        add(mmPane = new MMEditorPane());
    }

    /**
     * Initializes {@code MMEditorPane} content.
     */
    public void initialize() {
        mmPane.initialize();
    }

    public void activated() {
        // The layout commands act on this editor's pane while it is open and shown, not on the
        // hidden pane built at the start; removing first keeps them registered once. They are
        // enabled only in edit mode.
        if (isShowing()) {
            CommandDistributor.removeHandler(mmPane.pane);
            CommandDistributor.addHandler(reorderHandler = new ReorderTypesHandler(mmPane.pane));
            CommandDistributor.addHandler(respaceHandler = new RespaceMMHandler(mmPane.pane));
            enableLayoutHandlers();
        }
        revalidate();
    }

    private void enableLayoutHandlers() {
        if (reorderHandler != null) {
            reorderHandler.setEnabled(controller.isEditEnabled());
            respaceHandler.setEnabled(controller.isEditEnabled());
        }
    }

    public void closed() {
        CommandDistributor.removeHandler(mmPane.pane);
        mmPane.closed();
    }

    protected void layout() {
        // The editor pane always fills this area.
        mmPane.setSize(bounds.getSize());
    }

    private void hookListeners() {
        Notifier.addListener(new Listener(this, mmPane.pane.SCALE_CHANGED, 4) {
            public void handleEvent(Notifier.Notification event) {
                updateZoomFigure();
            }
        });

        Notifier.addListener(new Listener(this, zoom.zoom.VALUE_CHANGED, 4) {
            public void handleEvent(Notifier.Notification notification) {
                updatePaneScale();
            }
        });

        Notifier.addListener(new Listener(this, ViewTabPane.ACTIVE_TAB_CHANGED, 4) {
            public void handleEvent(Notifier.Notification event) {
                // Any NullPointerException in this handler is ignored.
                try {
                    RootPane root = MetaModelGraphEditor.this.getRootPane();
                    if (root != null) {
                        StatuslineArea statusline = ((MetaModelWorkbenchWindow) root.window)
                                        .getStatuslineArea();
                        // When this tab becomes active, the zoom entry is shown. When another tab
                        // becomes active, the entry is removed only if that tab is in the same
                        // window, so tabs in other windows leave it alone.
                        if (event.data == MetaModelGraphEditor.this.tab) {
                            statusline.setEntry(zoom);
                            updateZoomFigure();
                        } else if (((ViewTab) event.data).getRootPane().window == MetaModelGraphEditor.this.tab
                                        .getRootPane().window) {
                            statusline.closeEntry(zoom);
                        }
                    }
                } catch (NullPointerException npe) {}
            }
        });
    }

    private void updateZoomFigure() {
        // scaleChanging blocks re-entry between the two handlers while one of them is updating the
        // other side.
        if (!scaleChanging && tab.isActive()) {
            scaleChanging = true;
            // Percent as an int, rounded: 1.25 gives 125, 0.57 gives 57.
            zoom.setScale((int) Math.round(mmPane.getScale() * 100));
            scaleChanging = false;
        }
    }

    private void updatePaneScale() {
        if (!scaleChanging && tab.isActiveWindowTab()) {
            scaleChanging = true;
            mmPane.setScale((zoom.getIntegerScale()) / 100d);
            // Writes back the pane's resulting scale, so the zoom display shows the value actually
            // applied, which may differ from the one requested.
            zoom.setScale((int) Math.round(mmPane.getScale() * 100));
            scaleChanging = false;
        }
    }

}
