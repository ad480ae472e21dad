package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.GHTesterWorkbenchAdvisor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategy;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategyFactory;
import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.genericGUI.CompletenessContribution;
import com.talnoro.utils.genericGUI.CompletenessContributionListener;
import com.talnoro.utils.genericGUI.CompletenessListenerSupport;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The <code>ResourceSelectionPanel</code> provides an interface which allows
 * the selection of a resource. This may be used, for example, in a wizard or
 * dialog panel that would allow the user to pick, say, a test or test suite.
 */
public class ResourceSelectionPanel extends JPanel
{
    /**
     * Control gets fired when the panel contents has been updated.
     */
    public static final String PANEL_UPDATED = "panelupdated";

    /**
     * Card for displaying that no testable resources are present.
     */
    private static final String BLANK_CARD = "blankcard";

    /**
     * Card for displaying the tree.
     */
    private static final String TREE_CARD = "treecard";

    /**
     * The testable types.
     */
    private final static Set<String> S_testableTypes = new HashSet<String>();
    /**
     * Static initialisers run in textual order, so this block must stay above
     * S_validSelectionStrategy; the strategy is built from this set and would otherwise see it
     * empty.
     */
    static
    {
        S_testableTypes.add("test_resource");
        S_testableTypes.add("test_suite_resource");
        S_testableTypes.add("performance_test_resource");
    }

    /**
     * The strategy used to determine valid component tree selections.
     */
    private final static ValidSelectionStrategy S_validSelectionStrategy =
            ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(S_testableTypes);

    /**
     * The workspace used to obtain the persistence manager for the panel.
     */
    private GHTesterWorkspace m_workspace;

    /**
     * The project whose resources will be selected from.
     */
    private Project m_project;
    
    /**
     * The panel used for selecting the project.
     */
    private final ProjectSelectionPanel m_projectPanel;

    /**
     * The scroll pane containing the resource tree.
     */
    private final JScrollPane m_treePane;

    /**
     * Card layout used when displaying the tree in one card and when no testable items are present in the other.
     */
    private final CardLayout m_card;

    /**
     * Panel using the card layout.
     */
    private final JPanel m_contentsPanel;

    /**
     * The toolbar containing the tree menu actions.
     */
    private CommandBar m_toolBar;

    /**
     * The component tree showing the resources to the user.
     */
    private ComponentTree m_tree;

    /**
     * Panel listener.
     */
    private PanelComponentListener m_listener;

    /**
     * Panel containg the tool bar to search the treeview
     */
    private JPanel m_toolbarAndTreePanel;
    
    private CloseableFinderPanel m_finderPanel = null;
    
    /**
     * Creates a new <code>ResourceSelectionPanel</code> which allows the user to select
     * a project and then the resource (i.e. test of test suite) required.
     */
    public ResourceSelectionPanel()
    {
    	m_projectPanel = new ProjectSelectionPanel();
        m_treePane = new JScrollPane();
        // The 3-pixel empty border sits outside the scroll pane's own border, padding the tree
        // from the panel edges. The blank-card label below copies this border so both cards line
        // up.
        m_treePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), m_treePane.getBorder()));
        m_card = new CardLayout();
        m_contentsPanel = new JPanel(m_card);

        X_buildGUI();
        // The listener is attached after the GUI is built, so selection handling always finds the
        // cards in place.
        X_setActions();
    }

    /**
     * Set the selected resource to one with the display path.
     *
     * @param resourceDisplayPath
     *          The resource to select (e.g. A. /B/c/TEST_TO_SELECT).
     *
     * @return
     *           <code>true</code> if the tree exists, <code>false</code> otherwise.
     */
    public boolean setSelectedResourceDisplayPath(String resourceDisplayPath) throws ApplicationModelException
    {
        if (m_tree != null)
        {
            // match on its display path
            IApplicationItem matched = ApplicationModelUtils.getSingleMatchedItem(m_tree.getApplicationModel(),
                    ApplicationModelUtils.Executables, resourceDisplayPath);
            // The boolean result of the selection is discarded. This method returns true whenever
            // a tree exists, whether or not the selection matched.
            if (matched != null)
            {
                setSelectedResourceID(matched.getID());
            }

          return true;
        }

        // No tree means no project has been loaded yet.
        return false;
    }

    /**
     * Set the selected resource to the parent of the item with the given display path.
     *
     * @param resourceDisplayPath
     *          The resource whose parent to select (e.g. A. /B/c/TEST_TO_SELECT).
     */
    public void setSelectedResourceParentDisplayPath(String resourceDisplayPath) throws ApplicationModelException
    {
        if (m_tree != null)
        {
            IApplicationItem appItem = ApplicationModelUtils.getSingleMatchedItem(m_tree.getApplicationModel(),
                    ApplicationModelUtils.Executables, resourceDisplayPath);
            if (appItem != null)
            {
                appItem = appItem.getParent();
                if (appItem != null)
                {
                    // Focus moves to the tree before selecting so the selection shows as focused.
                    m_tree.requestFocusInWindow();
                    ComponentTreeUtils.setSelectionLocation(m_tree, appItem);
                    // The path is read back after selecting, so expansion and scrolling follow
                    // what the tree actually selected.
                    final TreePath selectionPath = m_tree.getSelectionPath();
                    GeneralGUIUtils.expandPath(m_tree, selectionPath);
                    m_tree.scrollPathToVisible(selectionPath);
                }
            }
        }
    }

    /**
     * Set selected resource.
     *
     * @param resourceID
     *          The resource to select.
     *
     * @return
     *           <code>true</code> if the resource set, <code>false</code> otherwise.
     */
    public boolean setSelectedResourceID(String resourceID)
    {
        if (m_tree != null)
        {
            m_tree.requestFocusInWindow();
            ComponentTreeUtils.setSelectionLocation(m_tree, S_validSelectionStrategy, resourceID);

            // check selection
            TreePath path = m_tree.getSelectionPath();
            if (path != null)
            {
                DefaultComponentNode node = (DefaultComponentNode) path.getLastPathComponent();
                // setSelectionLocation may leave a different node selected, so success means the
                // selected node's ID equals the requested one.
                return node.getID().equals(resourceID);
            }
        }

        return false;
    }

    /**
     * Sets the path to the project which the user can select.
     *
     * @param projectPath
     *              The default project path.
     *
     * @return
     *          <code>true</code> if the path set correctly,
     *          <code>false</code> otherwise.
     */
    public boolean setSelectedProjectPath(String projectPath)
    {
        return m_projectPanel.setDefaultPath(projectPath);
    }

    /**
     * Get the <code>Project</code> that was selected within the panel. This
     * will be <code>null</code> until the user has made a selection.
     *
     * @return
     *          The project selected by the user or <code>null</code> if none
     *          selected. Note, even if a project has been selected by the
     *          user, the test that they have chosen may be invalid for use.
     *          The caller should therefore check whether the selected object,
     *          returned by <code>getSelectedTestableResource</code>, is valid.
     */
    public Project getSelectedProject()
    {
        if (m_tree != null)
        {
            return m_tree.getProject();
        }

        return null;
    }

    /**
     * Get the testable resource that was selected within the panel. This
     * will be <code>null</code> until the user has made a valid selection.
     *
     * @return
     *          The testable resource selected by the user or <code>null</code>
     *          if none, or no valid one, is selected.
     */
    public IApplicationItem getSelectedTestableResource()
    {
        if (m_tree != null)
        {
            IStructuredSelection nodeList = (IStructuredSelection)(m_tree.getSelectionProvider().getSelection());
            // A selection counts only if it is non-empty and its first node passes the type
            // strategy, i.e. its type is in S_testableTypes.
            if (!nodeList.isEmpty() && S_validSelectionStrategy.isValidSelection((IComponentNode)nodeList.getFirstElement()))
            {
                return m_tree.getApplicationModel().getItem(((IComponentNode)(nodeList.getFirstElement())).getID());
            }
        }

        return null;
    }

    @Override
    public boolean requestFocusInWindow()
    {
        return super.requestFocusInWindow();
    }

    /**
     * Save the current state of the panel.
     */
    public void saveState()
    {
        if (m_tree == null)
        {
            return;
        }

        // update state
        Config componentViewConfig = X_getPersistedState("com.talnoro.ghTester.design.componentview");
        if (componentViewConfig != null)
        {
            // remove old config
            Config oldTreeConfig = componentViewConfig.getChild("componenttree");
            // Remove any existing "componenttree" child before adding the new one, so exactly one
            // exists. X_getPersistedComponentTreeConfig reads it back with getChild.
            if (oldTreeConfig != null)
            {
                componentViewConfig.removeChild(oldTreeConfig);
            }

            // save state
            SimpleXMLConfig treeConfig = new SimpleXMLConfig("componenttree");
            m_tree.saveState(treeConfig);
            componentViewConfig.addChild(treeConfig);

            // The cast holds because X_getPersistedState only ever builds SimpleXMLConfig
            // instances.
            X_writeToOutputStream("com.talnoro.ghTester.design.componentview", (SimpleXMLConfig)componentViewConfig);
        }

        // write tree state
        SimpleXMLConfig sharedTreeConfig = new SimpleXMLConfig();
        m_tree.getTreeStateModel().saveState(sharedTreeConfig);
        if (sharedTreeConfig != null)
        {
            X_writeToOutputStream("sharedTreeState", sharedTreeConfig);
        }

        // stop the state model updater
        m_tree.getStateModelUpdater().stopUpdating();
    }

    /**
     * Write the given configuration to the persisted data with the given key.
     *
     * @param key
     *          The key of the persisted data to write to.
     * @param config
     *          The configuration to write.
     */
    private void X_writeToOutputStream(String key, SimpleXMLConfig config)
    {
        OutputStream os = null;
        try
        {
            // Before any project is loaded there is no workspace, the manager is null, and the
            // resulting exception is caught below, so nothing is written.
            os = X_getPersistanceManager().getOutputStream(key);
            config.saveToStream(os);
        }
        catch (Exception e)
        {
            // Any failure to save is dropped without notice; the stream is still closed by the
            // finally block.
            return;
        }
        finally
        {
            StreamUtils.closeQuietly(os);
        }
    }

    /**
     * Build the GUI.
     */
    private void X_buildGUI()
    {
        // Row 0 holds the project picker and row 2 holds the cards, which take all remaining
        // height; rows 1 and 3 are 5-pixel gaps.
        TableLayout layout = new TableLayout(new double[][] {{TableLayout.FILL},
                                                             {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}});
        setLayout(layout);

        m_projectPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));

        JLabel label = new JLabel(GHMessages.ResourceSelectionPanel_noTestableRes);
        label.setBorder(m_treePane.getBorder());

        m_toolbarAndTreePanel = new JPanel(new BorderLayout());
        m_toolbarAndTreePanel.add(m_treePane, BorderLayout.CENTER);
        m_contentsPanel.add(label, BLANK_CARD);
        m_contentsPanel.add(m_toolbarAndTreePanel, TREE_CARD);

        add(m_projectPanel, "0,0");
        add(m_contentsPanel, "0,2");
    }

    /**
     * Hooks up the actions to the controls.
     */
    private void X_setActions()
    {
        m_listener = new PanelComponentListener();
        // Only the "projectselected" property triggers a project switch.
        m_projectPanel.addPropertyChangeListener("projectselected", m_listener);
    }

    /**
     * Setup the finder panel for searching treeview contents
     *
     * @param tree
     *      the component tree
     * @param model
     *      treeview model
     */
    private void X_setupFinderPanel(final ComponentTree tree, final IApplicationModel model)
    {
        boolean isShowing = false;

        // Remember whether the old finder was open and dispose it, so the replacement bound to the
        // new tree can be reopened in the same state.
        if(m_finderPanel != null)
        {
            isShowing = m_finderPanel.isShowing();
            m_finderPanel.disposeFinder();
        }

        JDialog dialog = this.X_getKeyStrokeComponent(m_toolbarAndTreePanel);

        // A GHGenericDialog gets its own binding. Any other JDialog binds through its root pane,
        // and with no dialog ancestor the finder receives a null root pane.
        if (dialog instanceof GHGenericDialog) 
        {
        	// bind the finder to the GHGenericDialog
        	m_finderPanel = new CloseableFinderPanel((GHGenericDialog)dialog, m_toolbarAndTreePanel,
                    new ComponentTreeSearchSource(tree, model));
		}
        else
        {
        	m_finderPanel = new CloseableFinderPanel((dialog == null ? null : dialog.getRootPane()), m_toolbarAndTreePanel,
                    new ComponentTreeSearchSource(tree, model));
        }
        
        if (isShowing)
        {
            m_finderPanel.showFinder();
        }
    }

    private JDialog X_getKeyStrokeComponent(Component component)
    {
       // Returns null while the panel is not yet in a window. Only a JDialog ancestor is used;
       // frames give null.
       Object o = SwingUtilities.getWindowAncestor(component);

       if (o instanceof JDialog)
       {
          return (JDialog)o;
       }

       return null;
    }

    /**
     * Call-back for when the user has selected a new project.
     *
     * @param cp
     *      The newly selected project.
     */
    private void X_handleProjectSelection(ConnectionProfile cp)
    {
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Detach from the outgoing tree first, so its selection events stop firing
            // PANEL_UPDATED once it is replaced.
            if (m_tree != null)
            {
                // remove listener
                m_tree.getSelectionModel().removeTreeSelectionListener(m_listener);
            }

            if (cp != null)
            {
                // load up the new project
                m_project = X_loadProject(cp);

                if (m_project != null)
                {
                    // create and display tree
                    m_tree = X_createTree();
                    if (m_tree != null)
                    {
                        X_buildToolbar(m_tree);
                        m_treePane.setViewportView(m_tree);
                        m_tree.getSelectionModel().addTreeSelectionListener(m_listener);
                        X_setupFinderPanel(m_tree, m_tree.getApplicationModel());
                    }
                }
                else
                {
                    // The previous project's tree is dropped, so it is neither shown nor reported
                    // as selected, and the failure is reported.
                    if (m_tree != null && m_tree.getStateModelUpdater().isUpdating())
                    {
                        m_tree.getStateModelUpdater().stopUpdating();
                    }
                    m_tree = null;
                    GeneralGUIUtils.showError(MessageFormat.format(GHMessages.ResourceSelectorApplication_unableToLoadProect, cp.getPath()), this);
                }

                // The tree card is shown once a tree is built. A profile whose project failed to
                // load, or a null profile, shows the blank card.
                m_card.show(m_contentsPanel, m_tree != null ? TREE_CARD : BLANK_CARD);
            }
            else
            {
                m_card.show(m_contentsPanel, BLANK_CARD);
            }
        }
        finally
        {
            // Reset in finally so an exception during loading does not leave the wait cursor set.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Load the project.
     *
     * @param cp
     *      The profile of the project to load.
     *
     * @return
     *      The project object.
     */
    public static Project X_loadProject(ConnectionProfile cp)
    {
        // Constructed only for its side effects; the instance is not kept.
        new GHTesterCore();

        try
        {
            Project project = new GHTesterProject(cp);
            // schedule followed by join blocks the calling thread until the open job finishes.
            // When reached from a project selection, that thread is the event dispatch thread, so
            // the UI is held until the project is open.
            Job j = project.open();
            j.schedule();
            j.join();
            return project;
        }
        catch (InterruptedException e)
        {
            // Restore the interrupt flag and fall through to return null. A ProjectException also
            // ends in null, with nothing reported.
            Thread.currentThread().interrupt();
        }
        catch (ProjectException e)
        {
        }

        return null;
    }

    /**
     * Return the component tree used.
     *
     * @return     The tree.
     */
    public ComponentTree getTree()
    {
        return m_tree;
    }

    /**
     * Create the tree to be shown to the user.
     *
     * @return
     *      The tree.
     */
    private ComponentTree X_createTree()
    {
        final ComponentTree tree;

        // Stop the previous tree's updater before building a replacement, so the old tree stops
        // tracking its model.
        if (m_tree != null && m_tree.getStateModelUpdater().isUpdating())
        {
            // shutdown existing model
            m_tree.getStateModelUpdater().stopUpdating();
        }

        // create tree
        m_workspace = new GHTesterWorkspace(new GHTesterCore(new GHTesterWorkspacePreferencesStorageStrategy()), m_project, new SysOutputConsole(new DefaultStyledDocument()));
        ApplicationModelUIStateModel stateModel = new ApplicationModelUIStateModel(m_project.getApplicationModel());

        ComponentTreeModel itemModel = ComponentTreeUtils.createModel(m_project.getApplicationModel());
        ComponentTreeModel systemFilterModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(m_project, itemModel);
        // The set is copied into a list because the tree takes a List. HashSet gives no fixed
        // order for the three types.
        tree = new ComponentTree(null, m_workspace.getWorkspaceTaskContext(), m_project, systemFilterModel, stateModel, new ArrayList<String>(S_testableTypes), new ComponentTreeRenderer(m_project));

        // restore state from persister
        tree.setInputStrategy(new ResourceComponentTreeInputStrategy());
        X_restoreTreeState(tree);
        // Single selection is enforced at both levels because getSelectedTestableResource reads
        // only the first selected element.
        ComponentTreeUtils.setSingleSelection(tree, true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Updating starts only after restore and selection setup are done. Moving this line
        // earlier would make the tree react to its own initial state.
        tree.getStateModelUpdater().startUpdating(); // don't listen while setting up initial state (restore etc)

        return tree;
    }

    /**
     * Restore tree state.
     *
     * @param tree
     *      The tree to restore.
     */
    private void X_restoreTreeState(ComponentTree tree)
    {
        // restore state
        Config componentTreeConfig = X_getPersistedComponentTreeConfig();
        if (componentTreeConfig != null)
        {
            tree.restoreState(componentTreeConfig);
        }

        // restore tree state
        Config sharedTreeConfig = X_getPersistedState("sharedTreeState");
        if (sharedTreeConfig != null)
        {
            tree.getTreeStateModel().restoreState(sharedTreeConfig);
        }

        // initialise tree from shared stated model
        ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(tree, tree.getTreeStateModel());
    }

    /**
     * Get the persisted component tree configuration.
     *
     * @return
     *      The persisted component tree configuration, or <code>null</code>
     *      if none exists.
     */
    private Config X_getPersistedComponentTreeConfig()
    {
        // get persisted component view panel
        Config componentViewConfig = X_getPersistedState("com.talnoro.ghTester.design.componentview");
        if (componentViewConfig != null)
        {
            Config treeConfig = componentViewConfig.getChild("componenttree");
            if (treeConfig != null)
            {
                return treeConfig;
            }
        }

        return null;
    }

    /**
     * Get the persisted configuration.
     *
     * @param id
     *      The identifier to the configuration.
     *
     * @return
     *      The persisted configuration, or <code>null</code> if none was found.
     */
    private Config X_getPersistedState(String id)
    {
        InputStream is = null;
        try
        {
            IWorkbenchPersistanceManager persistanceManager = X_getPersistanceManager();
            // Returns null both when no workspace exists yet and when nothing is stored under this
            // id. Any load error also yields null.
            if (persistanceManager != null && persistanceManager.dataExists(id))
            {
                SimpleXMLConfig config = new SimpleXMLConfig();
                is = persistanceManager.getInputStream(id);
                config.load(is);
                return config;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            StreamUtils.closeQuietly(is);
        }

        return null;
    }

    /**
     * Get the persistence manager for the current workspace.
     *
     * @return
     *      The persistence manager, or <code>null</code> if there is no workspace.
     */
    private IWorkbenchPersistanceManager X_getPersistanceManager()
    {
        if (m_workspace == null)
        {
            return null;
        }

        // A new manager is created on every call; none is cached.
        return new GHTesterWorkbenchAdvisor(m_workspace).createPersistanceManager();
    }

    /**
     * Build the tool bar.
     */
    private void X_buildToolbar(ComponentTree tree)
    {
        // BorderLayout does not remove a component already in NORTH, so the old toolbar must be
        // removed explicitly or both would stay children.
        if (m_toolBar != null)
        {
            m_toolbarAndTreePanel.remove(m_toolBar);
        }

        m_toolBar = new CommandBar(GHMessages.ResourceSelectionPanel_projectTreeMenu);

        // Called after m_tree has been assigned, so m_tree and the tree parameter refer to the
        // same tree here.
        ResourceSelectorMenuItemFactory factory = new ResourceSelectorMenuItemFactory(m_tree);
        m_toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Expand));
        m_toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Collapse));
        m_toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Filter));
        m_toolBar.addSeparator();
        m_toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Search));
        
        m_toolbarAndTreePanel.add(m_toolBar, BorderLayout.NORTH);

        // Children changed in a container that may already be showing, so layout and painting must
        // be redone.
        revalidate();
        repaint();
    }

    /**
     * Listens for property changes on the selection.
     */
    private class PanelComponentListener implements TreeSelectionListener, PropertyChangeListener
    {
        /**
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Any new value that is not a ConnectionProfile, null included, is handled as "no
            // project" and shows the blank card.
            ConnectionProfile cp = null;
            if (evt.getNewValue() instanceof ConnectionProfile)
            {
                cp = (ConnectionProfile) evt.getNewValue();
            }
            X_handleProjectSelection(cp);
            // The old and new values differ, so PropertyChangeSupport always delivers this event.
            // It fires only after the project switch has finished, so listeners calling
            // getSelectedProject see the new tree.
            firePropertyChange(PANEL_UPDATED, false, true);
        }

        /**
         * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
         */
        public void valueChanged(TreeSelectionEvent e)
        {
            firePropertyChange(PANEL_UPDATED, false, true);
        }
    }

    /**
     * A contribution for handling the selection of a resource.
     */
    public static class SelectionContribution implements CompletenessContribution
    {

        final CompletenessListenerSupport m_listenerSupport = new CompletenessListenerSupport();

        private final ResourceSelectionPanel m_panel;

        /**
         * Creates the contribution for the given panel.
         */
        public SelectionContribution(ResourceSelectionPanel panel)
        {
            m_panel =  panel;
            m_panel.addPropertyChangeListener(PANEL_UPDATED, new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Every PANEL_UPDATED event, from either a project switch or a tree selection,
                    // tells completeness listeners to re-check.
                    m_listenerSupport.notifyListeners(SelectionContribution.this);
                }
            });
        }

        /**
         * @see com.talnoro.utils.genericGUI.CompletenessContribution#vetoComplete()
         */
        public String vetoComplete()
        {
            // This contribution never vetoes; completion rests on canComplete alone.
            return null;
        }

        /**
         * @see com.talnoro.utils.genericGUI.CompletenessContribution#addCompleteableListener(com.talnoro.utils.genericGUI.CompletenessContributionListener)
         */
        public void addCompleteableListener(CompletenessContributionListener l)
        {
            m_listenerSupport.addCompleteAbleListener(l);
        }

        /**
         * @see com.talnoro.utils.genericGUI.CompletenessContribution#removeCompleteableListener(com.talnoro.utils.genericGUI.CompletenessContributionListener)
         */
        public void removeCompleteableListener(CompletenessContributionListener l)
        {
            m_listenerSupport.removeComplateableListener(l);
        }

        /**
         * @see com.talnoro.utils.genericGUI.CompletenessContribution#canComplete()
         */
        public boolean canComplete()
        {
            // Completion needs both a loaded project and a selected node whose type is testable.
            if (m_panel.getSelectedProject() == null
                    || m_panel.getSelectedTestableResource() == null)
            {
                return false;
            }
            return true;
        }

        /**
         * @see com.talnoro.utils.genericGUI.CompletenessContribution#dispose()
         */
        public void dispose()
        {
            m_listenerSupport.removeAllListeners();
        }

        @Override
        public void focusContribution()
        {
            m_panel.requestFocusInWindow();
        }

    }

}
