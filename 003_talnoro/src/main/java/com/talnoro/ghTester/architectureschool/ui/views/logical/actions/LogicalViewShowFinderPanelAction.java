/*
 * Wraps a ShowFinderPanelAction, forwarding actionPerformed to it and supplying it with a find
 * callback and extra right-hand controls: an auto zoom and pan checkbox, checked by default, and
 * its label. When a search finds something, the callback takes the first selected diagram object
 * and records it as expanded in the state model. It then expands that object and each of its
 * ancestors, reapplies the UI state model to the diagrammer and starts state updating. Next it
 * resets the zoom and runs the zoom-in action if the checkbox is checked, and finally scrolls to
 * the object. Stopping a search scrolls to the first object the diagrammer returns.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.actions;

import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.find.FindCallBack;
import com.talnoro.find.SearchSource;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ZoomAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalNodeController;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalViewStateUIModelUpdater;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalViewUtils;
import com.talnoro.ghTester.nls.GHMessages;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A wrapper for {@link ShowFinderPanelAction} which expands and scrolls to a node
 * when it is found, and optionally auto zooms and pans to it.
 */
public class LogicalViewShowFinderPanelAction extends AbstractAction {

    private final ShowFinderPanelAction m_defaultFinderPanelAction;
    /**
     * Read on every find, so toggling it takes effect on the next match without rebuilding the
     * callback.
     */
    private final JCheckBox m_jcbAutoZoomAndPan = new JCheckBox();

    public LogicalViewShowFinderPanelAction(final JPanel parent, SearchSource searchSource, final ZoomAction zoomInAction,
            final IToolBarManager toolBarManager, final IlvDiagrammer diagrammer, final LogicalViewStateUIModelUpdater stateModelUpdater,
            final ApplicationModelUIStateModel stateModel, final LogicalNodeController logicalNodeController) {
        // Field initializers run before this body, so the checkbox already exists when
        // X_getRightComponents puts it in the panel's component array.
        this.m_defaultFinderPanelAction = new ShowFinderPanelAction(parent, searchSource, true, X_constructFindCallBack(zoomInAction, toolBarManager, diagrammer, stateModelUpdater, stateModel, logicalNodeController), X_getRightComponents());
        this.m_jcbAutoZoomAndPan.setSelected(true);
    }

    private JComponent[] X_getRightComponents() {
        final JLabel label = new JLabel(GHMessages.LogicalViewShowFinderPanelAction_autoZoomPan);
        label.setToolTipText(GHMessages.LogicalViewShowFinderPanelAction_ifSelectedAutozoom);
        return new JComponent[] { this.m_jcbAutoZoomAndPan, label };
    }

    private FindCallBack X_constructFindCallBack(final ZoomAction zoomInAction, final IToolBarManager toolBarManager,
            final IlvDiagrammer diagrammer, final LogicalViewStateUIModelUpdater stateModelUpdater,
            final ApplicationModelUIStateModel stateModel, final LogicalNodeController logicalNodeController) {
        return new FindCallBack() {
            @Override
            public void onFound() {
                // Only the first selected object is handled; if nothing is selected, the callback
                // does nothing.
                final Iterator<?> seledtedObjects = diagrammer.getSelectedObjects();
                if (seledtedObjects.hasNext()) {

                    final Object next = seledtedObjects.next();

                    stateModelUpdater.setExpanded(diagrammer.getEngine(), next, true);

                    X_recursivelyExpandParentContainers(next);

                    // This runs after the object's expanded flag is recorded and its containers
                    // are expanded, so the reinitialised diagram reflects those changes.
                    LogicalViewUtils.initialiseDiagrammerFromApplicationModelUIStateModel(diagrammer.getEngine(), logicalNodeController, stateModel);

                    stateModelUpdater.startUpdating();

                    if (LogicalViewShowFinderPanelAction.this.m_jcbAutoZoomAndPan.isSelected()) {

                        // The zoom is reset before zooming in, so the resulting zoom level does
                        // not depend on the zoom before the find.
                        X_runZoomAndPanSequence(next);
                    }

                    // Scrolling again after any zoom change keeps the found object in view at the
                    // new scale.
                    X_scrollToCurrentSelection(next);
                }
            }

            @Override
            public void onStopSearch() {
                // Scrolls to the first object from getAllObjects, not to the current selection.
                X_scrollToCurrentSelection(diagrammer.getAllObjects().next());
            }

            private void X_scrollToCurrentSelection(Object current) {
                if (current != null) {
                    diagrammer.scrollToObject(current);
                }
            }

            // Walks up through diagrammer.getParent until it returns null, expanding one object
            // per step; for a node nested inside two containers, apply is called three times: on
            // the node, its container and the outer container.
            private void X_recursivelyExpandParentContainers(Object next) {

                ApplicationModelUIStateModel.Expander<Object> expander = LogicalViewUtils.createExpander(diagrammer.getEngine());

                while (next != null) {
                    expander.apply(Collections.singleton(next), true);

                    next = diagrammer.getParent(next);
                }
            }

            // Scroll first so the object is centred, then reset the zoom, then zoom in once from
            // that baseline.
            private void X_runZoomAndPanSequence(Object selection) {
                diagrammer.scrollToObject(selection);
                diagrammer.resetZoom();
                zoomInAction.run();
            }

        };
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All opening and searching is done by the wrapped action; this class only adds the
        // callback behaviour.
        this.m_defaultFinderPanelAction.actionPerformed(e);
    }
}
