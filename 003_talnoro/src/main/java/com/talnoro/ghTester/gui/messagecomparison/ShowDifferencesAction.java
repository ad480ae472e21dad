/*
 * Toggles the comparison trees between showing every field and showing only differences, first for
 * the header and then for the body. For each part it detaches the state provider so the toggle's
 * own tree changes are not recorded. It then switches both renderers' mode and toggles the filter
 * model. On a later turn of the Swing event queue it re-expands, reselects and re-collapses the
 * stored paths before reattaching the provider, so the user's view survives the change of filter.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ShowDifferencesAction extends AbstractAction {

    /**
     * Fields come in header/body pairs of matching roles; each pair is passed to X_doAction as one
     * set.
     */
    private final MessageModelStateProvider m_headerStateProvider;
    private final MessageModelStateProvider m_bodyStateProvider;

    private final MessageModelStateModel m_headerStateModel;
    private final MessageModelStateModel m_bodyStateModel;

    private final FilterSupport m_headerModel;
    private final FilterSupport m_bodyModel;

    private final MessageComparisonTreeCellRenderer m_headerRendererLeft;
    private final MessageComparisonTreeCellRenderer m_headerRendererRight;
    private final MessageComparisonTreeCellRenderer m_bodyRendererLeft;
    private final MessageComparisonTreeCellRenderer m_bodyRendererRight;

    private final MessageComparatorTreeTable m_headerTree;
    private final MessageComparatorTreeTable m_bodyTree;

    public ShowDifferencesAction(final MessageModelStateProvider headerStateProvider,
                                 final MessageModelStateModel headerStateModel, final FilterSupport headerModel,
                                 final MessageComparisonTreeCellRenderer headerRendererLeft,
                                 final MessageComparisonTreeCellRenderer headerRendererRight, final MessageComparatorTreeTable headerTree,
                                 final MessageModelStateProvider bodyStateProvider, final MessageModelStateModel bodyStateModel,
                                 final FilterSupport bodyModel, final MessageComparisonTreeCellRenderer bodyRendererLeft,
                                 final MessageComparisonTreeCellRenderer bodyRendererRight, final MessageComparatorTreeTable bodyTree) {
        super("Show Differences Only"); //$NON-NLS-1$
        this.m_headerStateProvider = headerStateProvider;
        this.m_bodyStateProvider = bodyStateProvider;
        this.m_headerStateModel = headerStateModel;
        this.m_bodyStateModel = bodyStateModel;
        this.m_headerModel = headerModel;
        this.m_bodyModel = bodyModel;
        this.m_headerRendererLeft = headerRendererLeft;
        this.m_headerRendererRight = headerRendererRight;
        this.m_bodyRendererLeft = bodyRendererLeft;
        this.m_bodyRendererRight = bodyRendererRight;
        this.m_headerTree = headerTree;
        this.m_bodyTree = bodyTree;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        X_doAction(this.m_headerStateProvider, this.m_headerStateModel, this.m_headerModel, this.m_headerRendererLeft,
                   this.m_headerRendererRight, this.m_headerTree);
        X_doAction(this.m_bodyStateProvider, this.m_bodyStateModel, this.m_bodyModel, this.m_bodyRendererLeft, this.m_bodyRendererRight,
                   this.m_bodyTree);
    }

    private void X_doAction(final MessageModelStateProvider stateProvider, final MessageModelStateModel stateModel, final FilterSupport model,
            final MessageComparisonTreeCellRenderer rLeft, final MessageComparisonTreeCellRenderer rRight, final MessageComparatorTreeTable tree) {
        // Detaching first keeps the expansion and selection changes caused by the toggle from
        // overwriting the saved state.
        stateProvider.stopUpdating();

        // Runs before the toggle, so it reads the old mode: if the model is showing differences
        // (true), both renderers get false and the toggle then turns differences off, leaving
        // renderer and model in step.
        X_updateRendererMode(model, rLeft, rRight);

        model.toggleShowDifferences();

        // Restoring is queued with invokeLater, so it runs only after this actionPerformed returns
        // and after any events already queued ahead of it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // reset tree to last known state
                java.lang.Iterable<String> expansionPaths = stateModel.getExpansionPaths();
                // Collapses are applied last, so a stored collapsed path ends up collapsed even if
                // an earlier expand or select call opened it.
                for (String path : expansionPaths) {
                    tree.expand(path);
                }

                java.lang.Iterable<String> selectionPaths = stateModel.getSelectionPaths();
                for (String path : selectionPaths) {
                    tree.setSelectedNode(path);
                }

                java.lang.Iterable<String> collapsedPaths = stateModel.getCollapsedPaths();
                for (String path : collapsedPaths) {
                    tree.collapse(path);
                }

                // reattach the tree state listeners
                stateProvider.startUpdating();
            }
        });
    }

    private void X_updateRendererMode(FilterSupport differencesModel, MessageComparisonTreeCellRenderer rLeft,
            MessageComparisonTreeCellRenderer rRight) {
        // Inverts the current state because the toggle follows: showing false gives renderer mode
        // true, matching the model once toggled on.
        boolean rendererMode = !differencesModel.isShowingDifferences();
        rLeft.enabledDifferencesMode(rendererMode);
        rRight.enabledDifferencesMode(rendererMode);
    }
}
