/*
 * Presents an OK/Cancel dialog with a tree of a Test Drive database that is filled on demand: the
 * connection is the root, projects sit under it, and each project holds testcases (each with
 * scripts) and action maps. The constructor builds the model through createTreeModel, which loads
 * the projects and, when a script is given, the levels on that script's path; selectScript then
 * highlights it. Deeper levels are fetched from the data source when a childless node is about to
 * expand. OK is enabled only while a script or action map is selected, and getSelectedScript turns
 * that selection into a ScriptIdentifier by walking up the parents.
 */
package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier.ComponentType;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  Simple Dialog for choosing a Test Drive Script.
 */
public class ScriptSelectionDlg extends GHGenericDialog {

    /**
     * Queried for every tree level as it is loaded, and closed in onCancel.
     */
    private final TestDriveDataSource m_dataSource;

    private JTree m_tree;
    /**
     * Kept so that nodes are added through insertNodeInto, which notifies the tree so that newly
     * loaded children appear.
     */
    private DefaultTreeModel m_model;

    /**
     * Result of the initial project load, exposed through isProjectsCreated.
     */
    private boolean m_projectsCreated = false;

    /**
     *  Creates a new <code>ScriptSelectionDlg</code> object.
     */
    public ScriptSelectionDlg(Component parent, TestDriveConnection connection, TestDriveDataSource dataSource, ScriptIdentifier script) {
        super(GeneralGUIUtils.getWindowForParent(parent), GHMessages.ScriptSelectionDlg_script, OK_CANCEL, true);

        m_dataSource = dataSource;

        // initUI has to run first, because selectScript reads m_model and m_tree, which are set
        // while the UI is built.
        initUI(connection, script);
        selectScript(script);

        setSize(new Dimension(340, 500));

        GeneralGUIUtils.centreOnScreen(this);
    }


    private void initUI(TestDriveConnection connection, ScriptIdentifier script)
    {
        // OK starts disabled until the selection listener sees a script or action map node.
        getOKButton().setEnabled(false);
        showHelpButton(false);

        m_tree = new JTree(createTreeModel(connection, script));
        m_tree.setCellRenderer(new SelectionTreeRenderer());
        m_tree.setShowsRootHandles(false);
        m_tree.setRootVisible(true);
        m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Without this registration, the tooltips the renderer sets from each node's description
        // would never show.
        ToolTipManager.sharedInstance().registerComponent(m_tree);

        m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
                // Do nothing.
            }

            // Runs before the expansion takes effect, so children loaded here are shown by the
            // same expansion.
            public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
                treeExpanding(e);
            }
        });

        m_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                SelectionNode node = (SelectionNode) (m_tree.getLastSelectedPathComponent());
                if (node != null) {
                    NodeType type = ((NodeData) node.getUserObject()).getType();
                    // Selecting a root, project or testcase node disables OK again, so the button
                    // always follows the current selection.
                    getOKButton().setEnabled(type.equals(NodeType.SCRIPT) || type.equals(NodeType.ACTION_MAP));
                }
            }
        });

        m_tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click on a script or action map confirms the dialog as if OK were
                // pressed; other node types are ignored here.
                if (e.getClickCount() == 2) {
                    SelectionNode node = (SelectionNode) (m_tree.getLastSelectedPathComponent());
                    if (node != null) {
                        NodeType type = ((NodeData) node.getUserObject()).getType();
                        if (type.equals(NodeType.SCRIPT) || type.equals(NodeType.ACTION_MAP)) {
                            getOKButton().doClick();
                        }
                    }
                }
            }
        });

        BannerPanel bannerPanel = GeneralGUIUtils.createBannerPanel(
                GHMessages.ScriptSelectionDlg_scriptSelector,
                GHMessages.ScriptSelectionDlg_locateATestDrive);

        bannerPanel.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdbig.gif")); //$NON-NLS-1$

        JPanel main = new JPanel(new BorderLayout());
        main.add(bannerPanel, BorderLayout.NORTH);
        main.add(new JScrollPane(m_tree), BorderLayout.CENTER);

        add(main);
    }


    /**
     * Loads children only for a node that has none yet, so levels already present, including those
     * preloaded by createPathToScript, are not fetched twice. A node whose query returned nothing
     * stays childless and is queried again on every expansion.
     */
    protected void treeExpanding(TreeExpansionEvent e)
    {
        if (e.getPath() == null) return;

        SelectionNode node = (SelectionNode) e.getPath().getLastPathComponent();

        if (node == null) return;

        if (node.getChildCount() < 1) {
            NodeData data = (NodeData) node.getUserObject();
            switch ( data.getType() ) {
                // The root normally has its projects already; this case covers an initial load
                // that produced none.
                case ROOT:
                    createProjectNodes(node);
                    break;
                case PROJECT:
                    // Testcases must be loaded before action maps, because createTestcaseNodes
                    // does nothing once the project has any children.
                    createTestcaseNodes(node);
                    createActionMapNodes(node);
                    break;
                case TESTCASE:
                    createScriptNodes(node);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The root shows the connection name with an empty description; the model is stored in m_model
     * as well as returned, because the loaders insert into the field.
     */
    private TreeModel createTreeModel(TestDriveConnection connection, ScriptIdentifier script)
    {
        NodeData data = new NodeData(NodeType.ROOT, connection.getName(), ""); //$NON-NLS-1$
        SelectionNode root = new SelectionNode(data, true);
        m_model = new DefaultTreeModel(root);

        if (script == null) {
            m_projectsCreated = createProjectNodes(root);
        } else {
            m_projectsCreated = createPathToScript(script);
        }

        return m_model;
    }


    /**
     * Returns true when the query succeeds, even with zero projects, and false when the parent
     * already has children or the query throws SQLException. Each row holds the name at index 0
     * and the description at index 1.
     */
    private boolean createProjectNodes(SelectionNode parent)
    {
        if (parent.getChildCount() > 0) {
        	displayException("There are no Projects found in the database for the selected connection.", "Information", null); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        try {
            String[][] projects = m_dataSource.getProjects();
            for (int i = 0; i < projects.length; i++) {
                NodeData data = new NodeData(NodeType.PROJECT, projects[i][0], projects[i][1]);
                SelectionNode node = new SelectionNode(data, true);
                // Inserting at the current child count appends, keeping the order in which the
                // data source returned the rows.
                m_model.insertNodeInto(node, parent, parent.getChildCount());
            }

            return true;

        } catch (SQLException e) {
            displayException("Failed to retrieve Projects from the Database Server.", "JDBC Error", e); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
    }


    /**
     * Rows are name and description pairs, as for projects. The node's name is passed to the data
     * source as the project name.
     */
    private void createTestcaseNodes(SelectionNode parent)
    {
        if (parent.getChildCount() > 0) {
            return;
        }

        String projectName = ((NodeData) parent.getUserObject()).getName();

        try {
            String[][] testcases = m_dataSource.getTestcases(projectName);
            for (int i = 0; i < testcases.length; i++) {
                NodeData data = new NodeData(NodeType.TESTCASE, testcases[i][0], testcases[i][1]);
                SelectionNode node = new SelectionNode(data, true);
                m_model.insertNodeInto(node, parent, parent.getChildCount());
            }

            return;

        } catch (SQLException e) {
            displayException("Failed to retrieve Testcases from Project '" + projectName + "'.", "JDBC Error", e); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
    }

    /**
     * Action maps carry only a name, so their description is null and they get no tooltip.
     */
    private void createActionMapNodes(SelectionNode parent)
    {
        if(hasActionMapsInParent(parent)) {
            return;
        }

        String projectName = ((NodeData) parent.getUserObject()).getName();

        try {
            String[] maps = m_dataSource.getActionMaps(projectName);
            for (int i = 0; i < maps.length; i++) {
                // Action maps are built as nodes that allow children, but SelectionNode.isLeaf
                // still reports them as leaves.
                NodeData data = new NodeData(NodeType.ACTION_MAP, maps[i], null);
                SelectionNode node = new SelectionNode(data, true);
                m_model.insertNodeInto(node, parent, parent.getChildCount());
            }

            return;

        } catch (SQLException e) {
            displayException("Failed to retrieve Testcases from Project '" + projectName + "'.", "JDBC Error", e); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
    }

    /**
     * Loads the scripts of the given testcase node and inserts them as leaf children.
     */
    private void createScriptNodes(SelectionNode parent)
    {
        // Any existing child stops the load, so a testcase is queried at most once after a
        // non-empty result.
        if (parent.getChildCount() > 0) return;

        String testcaseName = ((NodeData) parent.getUserObject()).getName();
        // The project name comes from the parent's parent, so the testcase node must sit directly
        // under its project node.
        String projectName = ((NodeData) ((SelectionNode) parent.getParent()).getUserObject()).getName();

        try {
            String[] scripts = m_dataSource.getScripts(projectName, testcaseName);

            for (int i = 0; i < scripts.length; i++) {
                NodeData data = new NodeData(NodeType.SCRIPT, scripts[i], null);
                // Scripts are the deepest level and are built as nodes that do not allow children.
                SelectionNode node = new SelectionNode(data, false);
                m_model.insertNodeInto(node, parent, parent.getChildCount());
            }

            return;

        } catch (SQLException e) {
            displayException("Failed to retrieve Scripts from Testcase '" + testcaseName + "'.", "JDBC Error", e); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
    }


    /**
     * Checks only the direct children; a parent with no children gives false.
     */
    private boolean hasActionMapsInParent(SelectionNode parent)
    {
       for (int i = 0; i < parent.getChildCount(); ++i) {
            SelectionNode child = (SelectionNode) parent.getChildAt(i);
            if (child != null) {
                if (((NodeData)child.getUserObject()).getType().equals(ComponentType.ActionMap)) {
                    return true;
                }
            }
       }

       return false;
    }


    /**
     * Walks down by name, from project to action map, or from project to testcase to script, and
     * returns silently at the first level not found. It depends on createPathToScript having
     * already loaded those levels.
     */
    private void selectScript(ScriptIdentifier script)
    {
        if (script == null) return;

        SelectionNode root = (SelectionNode) m_model.getRoot();
        SelectionNode projectNode = findChildNodeByName(root, script.getProjectName());

        if (projectNode == null) return;

        SelectionNode selectedNode;
        switch(script.getType()) {
            case ActionMap:
                selectedNode = findChildNodeByName(projectNode, script.getScriptName());
                if (selectedNode == null) return;
                break;

            default:
               SelectionNode testcaseNode = findChildNodeByName(projectNode, script.getTestcaseName());
               if (testcaseNode == null) return;

               selectedNode = findChildNodeByName(testcaseNode, script.getScriptName());
               if (selectedNode == null) return;
               break;
        }
        // The path is scrolled into view before it is selected, so a preselected script is visible
        // when the dialog opens.
        m_tree.scrollPathToVisible(new TreePath(selectedNode.getPath()));
        m_tree.setSelectionPath(new TreePath(selectedNode.getPath()));
    }


    /**
     * Returns false only for a null script or a failed project load. A project missing from the
     * list still returns true, because the project list itself loaded; for example, a script in a
     * deleted project yields a tree of projects with nothing selected.
     */
    private boolean createPathToScript(ScriptIdentifier script)
    {
        if (script == null) return false;

        SelectionNode root = (SelectionNode) m_model.getRoot();

        if (!createProjectNodes(root)) return false;

        final SelectionNode projectNode = findChildNodeByName(root, script.getProjectName());
        if (projectNode == null) return true;

        createTestcaseNodes(projectNode);
        createActionMapNodes(projectNode);

        // Only scripts need the testcase level loaded; action maps sit directly under the project,
        // which was filled just above.
        if(script.getType().equals(ComponentType.Script)) {
            final SelectionNode testcaseNode = findChildNodeByName(projectNode, script.getTestcaseName());
            if (testcaseNode != null) {
                createScriptNodes(testcaseNode);
            }
        }
        return true;
    }


    /**
     * Linear search that returns the first child whose name matches, so with duplicate names the
     * earlier node wins. name must not be null, since equals is called on it.
     */
    private SelectionNode findChildNodeByName(SelectionNode parent, String name)
    {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            SelectionNode node = (SelectionNode) parent.getChildAt(i);

            if (node != null) {
                if (name.equals(((NodeData) node.getUserObject()).getName())) {
                    return node;
                }
            }
        }

        return null;
    }


    /**
     * The data source is closed even though the dialog may be reopened by its caller; a close
     * failure is reported, but the cancel still completes.
     */
    protected void onCancel()
    {
        try {
            m_dataSource.close();
        } catch (SQLException e) {
            displayException("Failed to disconnect from JDBC data source.", "JDBC Error", e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        super.onCancel();
    }


    /**
     * Logs at INFO, with the stack trace when an exception is given, then shows the message with
     * the exception's message on a second line. It always uses the error icon, even when e is
     * null.
     */
    private void displayException(String message, String title, Throwable e)
    {
        if (e == null) {
            Logger.getLogger(ScriptSelectionDlg.class.getName()).log(Level.INFO, message); //$NON-NLS-1$
        } else {
            Logger.getLogger(ScriptSelectionDlg.class.getName()).log(Level.INFO, message, e); //$NON-NLS-1$
        }

        JOptionPane.showMessageDialog(this, message + (e == null ? "" : "\n" + e.getMessage()), title, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     *  Get script attributes.
     *
     *  @return <code>ScriptIdentifier</code> identifying the selected script.
     */
    public ScriptIdentifier getSelectedScript()
    {
        // A script yields script, testcase and project fields by climbing two parents; an action
        // map yields script and project fields by climbing one. Any other selected type returns an
        // identifier with no fields set, and no selection returns null.
        SelectionNode node = (SelectionNode) (m_tree.getLastSelectedPathComponent());

        if (node != null) {
            ScriptIdentifier script = new ScriptIdentifier();

            switch(((NodeData) node.getUserObject()).getType()) {
                case SCRIPT:
                    script.setScriptName(((NodeData) node.getUserObject()).getName());

                    node = (SelectionNode) node.getParent();
                    script.setTestcaseName(((NodeData) node.getUserObject()).getName());
                    script.setTestcaseDescription(((NodeData) node.getUserObject()).getDesc());

                    node = (SelectionNode) node.getParent();
                    script.setProjectName(((NodeData) node.getUserObject()).getName());
                    script.setProjectDescription(((NodeData) node.getUserObject()).getDesc());

                    script.setType(ComponentType.Script );
                    return script;

                case ACTION_MAP:
                    script.setScriptName(((NodeData) node.getUserObject()).getName());

                    node = (SelectionNode) node.getParent();
                    script.setProjectName(((NodeData) node.getUserObject()).getName());
                    script.setProjectDescription(((NodeData) node.getUserObject()).getDesc());

                    script.setType( ComponentType.ActionMap );
                    return script;

                default:
                    break;
            }

            return script;
        }

        return null;
    }


    /**
     * @return boolean indicating if projects were successfully created.
     */
    public boolean isProjectsCreated()
    {
        return m_projectsCreated;
    }


    /**
     * Stores the node type once so that isLeaf can decide leafness by type instead of by child
     * count.
     */
    class SelectionNode extends DefaultMutableTreeNode {
    	
    	private final NodeType type;
    	
        public SelectionNode(NodeData data, boolean allowsChildren) {
            super(data, allowsChildren);
            type = data.getType();
        }

        /**
         *  {@inheritDoc}
         */
        @Override
		public boolean isLeaf() {
            // Projects and testcases count as non-leaves even before loading, so the tree draws an
            // expand handle, and expanding fires the listener that loads them.
            if (type.equals(NodeType.SCRIPT) || type.equals(NodeType.ACTION_MAP)) {
                return true;
            }
            return false;
        }
    }
    

    class SelectionTreeRenderer extends DefaultTreeCellRenderer {
        /**
         * Projects and testcases have open and closed icons; the other types have one icon each.
         */
        private final Icon rootIcon, projectOpenIcon, projectClosedIcon, testcaseOpenIcon, testcaseClosedIcon, scriptIcon, actionMapIcon;

        public SelectionTreeRenderer() {
            rootIcon          = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdworkspace.gif"); //$NON-NLS-1$
            projectOpenIcon = ImageRegistry.getImage(SharedImages.PROJECT_OPEN);
            projectClosedIcon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdprojectclosed.gif"); //$NON-NLS-1$
            testcaseOpenIcon  = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdtestcaseopen.gif"); //$NON-NLS-1$
            testcaseClosedIcon  = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdtestcaseclosed.gif"); //$NON-NLS-1$
            scriptIcon        = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdscript.gif"); //$NON-NLS-1$
            actionMapIcon     = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tdactionmap.gif"); //$NON-NLS-1$
        }


        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus)
        {
            // The superclass call sets up selection colours and a default icon and text, which are
            // then replaced from the node data below.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            SelectionNode node = (SelectionNode) value;
            Object userObject = node.getUserObject();

            if (userObject instanceof NodeData) {
                NodeData data = (NodeData) userObject;
                switch (data.getType()) {
                    case ROOT:
                        setIcon(rootIcon);
                        break;
                    case PROJECT:
                        // Example: a collapsed project gets projectClosedIcon, and the same node
                        // expanded gets projectOpenIcon.
                        setIcon(expanded ? projectOpenIcon : projectClosedIcon);
                        break;
                    case TESTCASE:
                        setIcon(expanded ? testcaseOpenIcon : testcaseClosedIcon);
                        break;
                    case SCRIPT:
                        setIcon(scriptIcon);
                        break;
                    case ACTION_MAP:
                        setIcon(actionMapIcon); 
                    default:
                        break;
                }

                // Scripts and action maps have null descriptions, so they get no tooltip text.
                setText(data.name);
                setToolTipText(data.getDesc());
            }

            return this;
        }
    }


    /**
     * Enumeration class used for different node levels in the Selection Tree.
     */
    static enum NodeType {
        /**
         * ROOT holds PROJECT nodes, PROJECT holds TESTCASE and ACTION_MAP nodes, and TESTCASE
         * holds SCRIPT nodes; createScriptNodes and getSelectedScript rely on this depth.
         */
        ROOT, PROJECT, TESTCASE, SCRIPT, ACTION_MAP
    }


    /**
     * Payload of each tree node. Its fields are assigned only in the constructor, and the
     * selection code, the renderer and the name lookups all read from it.
     */
    private class NodeData {
        private NodeType type;

        /** Name of the object. */
        private String name;

        /** Description of the object. */
        private String desc;


        /**
         *  Creates a new <code>NodeData</code> object.
         *
         *  @param type Node data type.
         *  @param name Name of the object which is represented by this node.
         *  @param desc The objects paired description.
         */
        NodeData(NodeType type, String name, String desc) {
            this.type = type;
            this.name = name;
            this.desc = desc;
        }


        /**
         *  Type of this node.
         *
         *  @return node type.
         */
        public NodeType getType() {
            return type;
        }


        /**
         *  Name of the object represented by this node.
         *
         *  @return object name.
         */
        public String getName() {
            return name;
        }


        /**
         *  Description of the object represented by this node.
         *
         *  @return object description.
         */
        public String getDesc() {
            return desc;
        }
    }
}
