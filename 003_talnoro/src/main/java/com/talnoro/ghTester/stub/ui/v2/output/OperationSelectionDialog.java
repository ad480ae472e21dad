/*
 * Shows a dialog for picking an operation from the project's logical application-model tree, and
 * reports whether the current pick may be accepted. The constructor reads the active workbench
 * window and page input, then builds a ResourceSelector, an error panel and the layout. Last it
 * registers a completeness contributor. Each tree selection change makes the contributor re-run
 * canComplete. canComplete accepts only operation nodes that X_isValidOperation confirms, and
 * shows a red error line for invalid ones. After the dialog closes, getSelectedOperation returns
 * the ID of the chosen node, or null if the dialog was cancelled.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.EditableResourceFetcherFactory;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.AbstractCompletenessContribution;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;

class OperationSelectionDialog extends CompletenessDialog {
    private final Project m_project;
    private final JFrame m_parent;
    private final IAdaptable m_input;
    private final ResourceSelector m_selector;
    private final JPanel m_errorPanel;
    /**
     * Label inside the error panel. X_updateErrorPanel sets its text, or clears it to null when
     * there is no error to show.
     */
    private final JLabel m_errorText = new JLabel();

    /**
     * The order matters: the error panel and the selector must exist before X_build lays them out.
     * The contributor is registered last because its constructor attaches a listener to
     * m_selector's tree.
     */
    OperationSelectionDialog(final Component parent, final String title, final Project project) {
        super(JOptionPane.getFrameForComponent(parent), title);
        m_project = project;
        // The workbench window supplies both the frame passed to the selector and the active page
        // input, which X_buildSelector adapts to a ComponentTreeModel.
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        m_parent = window.getFrame();
        m_input = window.getActivePage().getInput();
        m_errorPanel = X_buildErrorPanel();
        m_selector = X_buildSelector();
        X_build();
        registerCompleteableComponent(new CompletableContributor());
    }

    void showDialog() {
        GeneralGUIUtils.setWindowSize(this, ScreenProportion.QUARTER, ScreenProportion.HALF);
        setLocationRelativeTo(getParent());
        setResizable(false);
        setVisible(true);
    }

    /**
     * Returns null when cancelled. Otherwise it takes the first element of the selector's
     * selection, casts it to DefaultComponentNode and returns its ID.
     */
    String getSelectedOperation() {
        if (!wasCancelled()) {
            final IStructuredSelection selection = m_selector.getSelection();
            final DefaultComponentNode operation = (DefaultComponentNode) selection.getFirstElement();
            return operation.getID();
        }
        return null;
    }

    private void X_build() {
        final JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(m_selector.getToolbar(), BorderLayout.NORTH);
        innerPanel.add(new JScrollPane(m_selector.getTree()), BorderLayout.CENTER);
        innerPanel.add(m_errorPanel, BorderLayout.SOUTH);
        final JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(innerPanel, BorderLayout.CENTER);
        m_selector.setFinderPanelParent(outerPanel);
        add(outerPanel);
    }

    private ResourceSelector X_buildSelector() {
        final ResourceSelector.Builder builder =
                new ResourceSelector.Builder(m_parent,
                                             m_project,
                                             m_input.getAdapter(ComponentTreeModel.class))
        .filters(X_buildFilters());
        return builder.build();
    }

    private List<FilterModel> X_buildFilters() {
        final List<FilterModel> filters = new ArrayList<FilterModel>();
        // Restricts the tree to the logical application-model root.
        filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
        // A branch-removing filter keyed on the same "operation_resource" type that canComplete
        // accepts.
        filters.add(FilterModelFactory.createBranchRemovingFilter(Collections.singleton("operation_resource")));
        return filters;
    }

    /**
     * Ties the dialog's completeness state to the tree selection: every selection change triggers
     * fireValueChanged, so canComplete is evaluated again.
     */
    private class CompletableContributor extends AbstractCompletenessContribution {
        private CompletableContributor() {
            m_selector.getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(final TreeSelectionEvent e) {
                    fireValueChanged();
                }
            });
        }

        /**
         * Selecting no node or a non-operation node clears the error and returns false. An
         * operation node returns true only when X_isValidOperation passes; otherwise the MEP-type
         * error is shown and false is returned.
         */
        public boolean canComplete() {
            final IComponentNode selectedNode = (IComponentNode) m_selector.getSelection().getFirstElement();
            if (selectedNode != null && selectedNode.getType().equals("operation_resource")) {
                if (X_isValidOperation(selectedNode)) {
                    X_updateErrorPanel(null);
                    return true;
                } else {
                    X_updateErrorPanel(GHMessages.OperationSelectionDialog_responseOperationsMustHaveAnMEPType);
                }
            } else {
                X_updateErrorPanel(null);
            }
            return false;
        }
    }

    /**
     * Fetches the editable resource for the node's ID from the application model. Only Recordable
     * resources are checked. IN_OUT_PUBLISH needs a non-empty transport ID on stub endpoint getter
     * 1, and OUT_ONLY on getter 0. Any other MEP type, or an empty or null transport ID, returns
     * false. For example, an OUT_ONLY operation whose getter 0 has an empty transport ID is
     * rejected.
     */
    private boolean X_isValidOperation(final IComponentNode operationNode) {
        final EditableResourceFetcher fetcher =
                EditableResourceFetcherFactory.create(m_project.getApplicationModel());
        final EditableResource operationResource = fetcher.fetch(m_project.getApplicationModel().getItem(operationNode.getID()));
        if (operationResource instanceof Recordable) {
            final Recordable opDefinition = (Recordable)operationResource;
            final MEPType mepType = AbstractTestableDefinition.getMEPType(opDefinition);
            if (mepType == MEPType.IN_OUT_PUBLISH) {
                if (StringUtils.isNotEmpty(opDefinition.getProperties()
                                                       .getStubEndpointGetter(1)
                                                       .getTransportID())) {
                    return true;
                }
            } else if (mepType == MEPType.OUT_ONLY) {
                if (StringUtils.isNotEmpty(opDefinition.getProperties()
                                                       .getStubEndpointGetter(0)
                                                       .getTransportID())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JPanel X_buildErrorPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(m_errorText, BorderLayout.CENTER);
        return panel;
    }

    /**
     * A non-null text is wrapped in HTML with a bold red "Error: " prefix. For example, "X"
     * becomes "<html><b><font color=red>Error: </font></b>X</html>". Null clears the label.
     */
    private void X_updateErrorPanel(final String text) {
        if (text != null) {
            final String toFormat =
                    "<html><b><font color=red>Error: </font></b>%s</html>";
            m_errorText.setText(String.format(toFormat, text));
        } else {
            m_errorText.setText(null);
        }
        // The label's preferred size changes with its text, so the layout is revalidated and
        // repainted.
        validate();
        repaint();
    }
}
