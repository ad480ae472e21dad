/*
 * Tabbed editor for a test suite: the first tab holds the scenario tree with its toolbar and
 * finder, and the other tabs show logging, documentation, change management and result publishing
 * pages. The constructor copies the given model through an XML config, so every edit lands in the
 * copy until getValue reads it back. When a change property name is given, each tree model event
 * is passed on as a property change under that name. Tree selection events reattach the open
 * action to the edit button. ensureUptoDateReferences walks the tree and refreshes each resource
 * reference against the project's application model.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Listens to the scenario tree's selection model, registered in the constructor.
 */
public class TestSuiteEditorPanel extends JTabbedPane implements ListSelectionListener {

    private final ScenarioTree m_tree;
    private final Project m_project;
    private final ComponentTreeModel m_unfilteredModel;
    private final String m_changeProperty;
    private final String m_testSuiteID;
    private final ApplicationModelUIStateModel m_stateModel;
    private final IActionBars m_actionBars;

    /**
     * Kept as a field, unlike the other toolbar buttons, because valueChanged resets its action.
     */
    private JideButton m_editScenario;
    
    public TestSuiteEditorPanel(IWorkbenchWindow window, Project project, String testSuiteID, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, PageProvider documentationPanel, String changeProperty, TestSuiteModel model, IActionBars actionBars, JPanel changeManagementConfigPanel, PageProvider resultPublisherPanel, PageProvider loggingPanel) {
        m_testSuiteID = testSuiteID;
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
        
        m_project = project;

        m_changeProperty = changeProperty;
        
        m_actionBars = actionBars;
        
        // Clone the input model so that changes aren't made until a 'save' is
        // done.
        Config config = new SimpleXMLConfig();
        // saveState writes the model into the config, and a new TestSuiteModel is read back from
        // it, so the tree never holds the caller's model.
        model.saveState(config);
        m_tree = new ScenarioTree(window, new ScenarioTreeModel(project, new TestSuiteModel(m_project, config).getRoot()), m_project, m_testSuiteID, m_unfilteredModel, m_stateModel, m_actionBars);
        
        // Row 0 is selected before this panel starts listening; m_editScenario is created only in
        // X_layoutGUI, so valueChanged must not run before layout.
        m_tree.getSelectionModel().setSelectionInterval(0, 0);
        m_tree.getSelectionModel().addListSelectionListener(this);
        
        // Layout builds the toolbar, which creates m_editScenario, before X_setActions hooks up
        // change events.
        X_layoutGUI(loggingPanel, documentationPanel, changeManagementConfigPanel, resultPublisherPanel);
        
        X_setActions();
    }

    public void addNodes(ScenarioTree.NodeAdditionStrategy strategy) {
        m_tree.addNodes(strategy);
    }

    public void dispose() {
        m_tree.dispose();
    }
    
    public TestSuiteModel getValue() {
        return m_tree.getValue();
    }
    
    public ScenarioTreeModel getTreeModel() {
        return m_tree.getTreeModel();
    }

    private void X_layoutGUI(PageProvider loggingPageProvider, PageProvider documentationPageProvider, JPanel changeManagementPanel, PageProvider resultPageProvider) {
        
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The toolbar buttons wrap actions taken from the tree itself.
        treePanel.add(X_createToolbar(m_tree), BorderLayout.NORTH);
        treePanel.add(new JScrollPane(m_tree), BorderLayout.CENTER);
        // The finder is constructed only for its effect on treePanel; no reference to it is kept.
        new CloseableFinderPanel(treePanel, treePanel, new ScenarioTreeModelSearchSource(m_tree));
        
        JComponent loggingPanel = loggingPageProvider.getComponent();
        JComponent documentationPanel = documentationPageProvider.getComponent(); 
        JComponent resultsPanel = resultPageProvider.getComponent();
        
        // The configuration tree is added first, at index 0, which requestFocusInWindow relies on.
        addTab(GHMessages.TestSuiteEditorPanel_config, treePanel);
        addTab(loggingPageProvider.getName(), loggingPanel);
        addTab(documentationPageProvider.getName(), documentationPanel);
        addTab(GHMessages.TestSuiteEditorPanel_changeManagement, changeManagementPanel);
        addTab(resultPageProvider.getName(), resultsPanel);
        
        // These names let GuideAccessibles find each container.
        GuideAccessibles.setGuideAccessibleContainerName(treePanel, "config");
        GuideAccessibles.setGuideAccessibleContainerName(loggingPanel, "logging");
        GuideAccessibles.setGuideAccessibleContainerName(documentationPanel, "documentation");
        GuideAccessibles.setGuideAccessibleContainerName(changeManagementPanel, "changemanagement");
        GuideAccessibles.setGuideAccessibleContainerName(resultsPanel, "results");
    }
    
    
    @Override
    public boolean requestFocusInWindow() {
        // Focus goes to the tree only when this pane accepts focus and the first tab is selected;
        // on any other tab the pane's own success is returned.
        if(super.requestFocusInWindow()) {    
            if(getSelectedIndex() == 0) {
                return m_tree.requestFocusInWindow();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Returns the tree, not this tabbed pane.
     */
    public JComponent getView() {
        return m_tree;
    }

    private void X_setActions() {
        // With a null property name no tree events are forwarded, and ensureUptoDateReferences
        // also does nothing.
        if (m_changeProperty != null) {
            m_tree.getTree().getModel().addTreeModelListener(new TreeModelListener() {
                public void treeStructureChanged(TreeModelEvent e) {
                    X_fire();
                }

                public void treeNodesRemoved(TreeModelEvent e) {
                    X_fire();
                }

                public void treeNodesInserted(TreeModelEvent e) {
                    X_fire();
                }

                public void treeNodesChanged(TreeModelEvent e) {
                    X_fire();
                }

                private void X_fire() {
                    // The old and new values differ, so PropertyChangeSupport fires every time;
                    // equal values would be dropped.
                    firePropertyChange(m_changeProperty, false, true);
                }
            });
        }
    }

    private CommandBar X_createToolbar(ScenarioTree tree) {
        CommandBar commandBar = new CommandBar();
        GuideAccessibles.setGuideAccessibleContainerName(commandBar, "toolbar");
        
        // Each button wraps one tree action and is registered under a guide name.
        JideButton addScenario = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getAddScenarioAction()), "addscenario");
        JideButton selectTest = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getAddTestAction()), "selecttest");
        m_editScenario = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getOpenAction()), "editscenario");
        JideButton up = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getMoveUpAction()), "up");
        JideButton down = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getMoveDownAction()), "down");
        JideButton expand = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getExpandAction()), "expand");
        JideButton collapse = (JideButton) GuideAccessibles.guideEnable(new JideButton(tree.getCollapseAction()), "collapse");
        
        // Text is cleared so the action names don't appear on the toolbar; the tooltips set below
        // carry the labels.
        addScenario.setText(null);
        selectTest.setText(null);
        m_editScenario.setText(null);
        up.setText(null);
        down.setText(null);
        expand.setText(null);
        collapse.setText(null);
        addScenario.setToolTipText(GHMessages.TestSuiteEditorPanel_addNewScenario);
        selectTest.setToolTipText(GHMessages.TestSuiteEditorPanel_addTest);
        up.setToolTipText(GHMessages.TestSuiteEditorPanel_moveSelectionUp);
        down.setToolTipText(GHMessages.TestSuiteEditorPanel_moveSelectionDown);
        expand.setToolTipText(GHMessages.TestSuiteEditorPanel_expandAll);
        collapse.setToolTipText(GHMessages.TestSuiteEditorPanel_collapseAll);

        commandBar.add(addScenario);
        commandBar.add(selectTest);
        // Separators split add, edit, move and expand or collapse into groups.
        commandBar.addSeparator();
        commandBar.add(m_editScenario);
        commandBar.addSeparator();
        commandBar.add(up);
        commandBar.add(down);
        commandBar.addSeparator();
        commandBar.add(expand);
        commandBar.add(collapse);
        
        return commandBar;
    }

    /**
     * For all resource references in the tree, refresh their cached project information
     * from the current state of the application model.
     */
    public void ensureUptoDateReferences() {
        // Same condition as X_setActions, so a panel without a change property skips the refresh.
        if (m_changeProperty == null) {
            return;
        }
        
        // Assumes the tree's model is the ScenarioTreeModel that the constructor built.
        ScenarioTreeModel model = (ScenarioTreeModel) m_tree.getTree().getModel();
        
        ScenarioTreeNode root = model.getRoot();
        
        X_recurseCheck(model, root);
    }

    public void expandTreeAll() {
        GeneralGUIUtils.expandAllNodes(m_tree.getTree());
    }

    private void X_recurseCheck(ScenarioTreeModel model, ScenarioTreeNode node) {
        Object object = node.getUserObject();
        // Nodes that are not references are walked into; a reference node is refreshed and its
        // children are not visited. For example, root, then one scenario holding two references:
        // both references are refreshed, and root and the scenario are only walked through.
        if (!(object instanceof ResourceReference)) {
            for (int i = 0; i < node.getChildCount(); ++i) {
                X_recurseCheck(model, (ScenarioTreeNode) node.getChildAt(i));
            }
            return;
        }
        
        ResourceReference ref = (ResourceReference) object;
        // Refreshes against the project's current application model.
        ref.refresh(m_project.getApplicationModel());
    }

    public void valueChanged(ListSelectionEvent e) {
        // setAction copies the action's properties onto the button, its text among them, so the
        // text has to be cleared again afterwards.
        m_editScenario.setAction(m_tree.getOpenAction());
        m_editScenario.setText(null);
    }
}
