/*
 * Lets the user pick a schema source of one type from a project through a tree. The constructor
 * builds the tree model and registers an update handler with the SchemaLibraryUpdateHandler
 * singleton so library additions, changes and removals reach the model, then builds the panel and
 * its listeners. The tree allows one selection, routed through a veto model that refuses changes
 * while allowSelection is false; accepted changes fire a selection event. Only a non-root leaf
 * yields a source ID, and dispose unregisters the handler.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection;

import com.talnoro.ghTester.gui.wizards.schema.selection.project.DefaultSchemaSourceTreeModel;
import com.talnoro.ghTester.gui.wizards.schema.selection.project.Filter;
import com.talnoro.ghTester.gui.wizards.schema.selection.project.ModelParams;
import com.talnoro.ghTester.gui.wizards.schema.selection.project.SchemaNode;
import com.talnoro.ghTester.gui.wizards.schema.selection.project.SchemaNodeRenderer;
import com.talnoro.ghTester.gui.wizards.schema.selection.project.View;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponent;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUpdateHandler;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSourceIDGenerator;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtree.VetoException;
import com.talnoro.utils.genericGUI.jtree.VetoTreeSelectionAdaptor;
import com.talnoro.utils.genericGUI.jtree.VetoTreeSelectionModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ProjectSchemaSelectionPanel extends AbstractSchemaSelectionPanel {
    private final SchemaType m_sourceType;
    private JTree m_jtSchemas;
    private final String m_description;
    private final DefaultSchemaSourceTreeModel m_schemaSourceModel;
    private final ModelParams m_modelParams;
    private final SchemaLibraryUpdateHandler.UpdateHandler m_updateHandler;

    public ProjectSchemaSelectionPanel(SchemaProvider schemaProvider, Project project, SchemaType sourceType, String description, SchemaSourceIDGenerator idGenerator, final SchemaLibraryComponent libraryComponent) {
        // The model is built from the project's own schema provider with the given type and ID
        // generator.
        m_modelParams = new ModelParams(project, project.getSchemaProvider(), sourceType, idGenerator);
        m_sourceType = sourceType;
        m_description = description;
        m_schemaSourceModel = new DefaultSchemaSourceTreeModel(m_modelParams);
        // onAdded also selects the new source, and updateSelection also passes the ID to the
        // library component, with its other two arguments null.
        m_updateHandler = new SchemaLibraryUpdateHandler.UpdateHandler() {
            @Override
            public void onRemoved(String id) {
                m_schemaSourceModel.removeSource(id);
            }

            @Override
            public void onChanged(String id) {
                m_schemaSourceModel.refreshSource(id);
            }

            @Override
            public void onAdded(String id) {
                m_schemaSourceModel.addSource(id);
                setSelectedSourceID(id);
            }

            @Override
            public void updateSelection(String sourceID) {
                setSelectedSourceID(sourceID);
                libraryComponent.setSchemaSelection(sourceID, null, null);
            }
        };
        // Registered under this panel's schema type; dispose removes it under the same type.
        SchemaLibraryUpdateHandler.getInstance().registerHandler(getSchemaType(), m_updateHandler);
        // The tree must exist before X_addListeners, which attaches to it and casts its selection
        // model to the veto model installed here.
        X_buildPanel();
        X_addListeners();
        GeneralGUIUtils.expandAllNodes(m_jtSchemas);
        // With null this only clears the selection, so the panel opens with nothing selected.
        setSelectedSourceID(null);
    }

    public void setSelectedSourceID(String id) {
        // Any earlier selection is dropped first; a null ID stops there and leaves nothing
        // selected.
        m_jtSchemas.getSelectionModel().clearSelection();
        if (id != null) {
            TreePath schemaSourceTreePath = m_schemaSourceModel.getTreePath(id);
            // For an ID the model does not know, with root children A and B, the path becomes root
            // then A; a root with no children is selected itself, and getSelectedSchemaSourceId
            // then returns null.
            if (schemaSourceTreePath == null) {
                // unknown source: fall back to the root, or its first child if it has one
                schemaSourceTreePath = new TreePath(m_schemaSourceModel.getRoot());
                if (m_schemaSourceModel.getChildCount(m_schemaSourceModel.getRoot()) > 0) {
                    schemaSourceTreePath = schemaSourceTreePath.pathByAddingChild(m_schemaSourceModel.getChild(m_schemaSourceModel.getRoot(), 0));
                }
            }
            // Expanding before selecting and scrolling opens every ancestor so the chosen node is
            // shown.
            m_jtSchemas.expandPath(schemaSourceTreePath);
            m_jtSchemas.setSelectionPath(schemaSourceTreePath);
            m_jtSchemas.scrollPathToVisible(schemaSourceTreePath);
        }
    }

    public String getSelectedSchemaSourceId() {
        TreePath path = m_jtSchemas.getSelectionPath();
        if (path == null) {
            return null;
        }
        // Nodes are cast to SchemaNode; a selected folder or the root gives null, so callers get
        // IDs of sources only.
        SchemaNode selectedNode = (SchemaNode) path.getLastPathComponent();
        if (selectedNode.isLeaf() && !selectedNode.isRoot()) {
            return selectedNode.getSchemaId();
        }
        return null;
    }

    public boolean containsSchemaSourceID(String sourceID) {
        return m_schemaSourceModel.contains(sourceID);
    }

    public SchemaType getSchemaType() {
        return m_sourceType;
    }

    public void showAllIds() {
        GeneralGUIUtils.expandAllNodes(m_jtSchemas);
    }
    
    public void dispose() {
        SchemaLibraryUpdateHandler.getInstance().unRegisterHandler(getSchemaType(), m_updateHandler);
    }

    @SuppressWarnings("serial")
    private void X_buildPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel jlDescription = new JLabel();
        CompoundBorder descBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jlDescription.setBorder(descBorder);
        jlDescription.setBackground(Color.WHITE);
        jlDescription.setOpaque(true);

        jlDescription.setText("<html>" + m_description + "</html>");
        // In TableLayout -2 means preferred size and -1 fills the rest: view controls at preferred
        // width, a 5-pixel gap, then filter controls across the remaining width.
        JPanel southPanel = new JPanel(new TableLayout(new double[][] { { -2, 5, -1 },
                { -2 } }));
        JPanel viewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // View and Filter are given the same model the tree shows.
        View.addViews(this, viewPanel, m_schemaSourceModel);
        Filter.addFilters(this, filterPanel, m_schemaSourceModel);

        southPanel.add(viewPanel, "0,0");
        southPanel.add(filterPanel, "2,0");

        m_jtSchemas = new JTree(m_schemaSourceModel);
        // The tree's own selection model is wrapped so selections can be vetoed; single selection
        // is set on the wrapper once it is installed.
        VetoTreeSelectionModel vetoTreeSelectionModel = new VetoTreeSelectionModel(m_jtSchemas.getSelectionModel());
        m_jtSchemas.setSelectionModel(vetoTreeSelectionModel);
        m_jtSchemas.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // register tool tip manager
        ToolTipManager.sharedInstance().registerComponent(m_jtSchemas);
        // The renderer gets the model and its parameters; any tooltips it sets show because the
        // tree was registered with ToolTipManager above.
        m_jtSchemas.setCellRenderer(new SchemaNodeRenderer(m_modelParams, m_schemaSourceModel));

        add(jlDescription, BorderLayout.NORTH);

        // One column: the view and filter row at preferred height, a 5-pixel gap, then the
        // scrolling tree fills the remaining height.
        JPanel centerPanel = new JPanel(new TableLayout(new double[][] { { -1 }, { -2, 5, -1 } }));
        centerPanel.add(southPanel, "0,0");
        centerPanel.add(new JScrollPane(m_jtSchemas), "0,2");

        add(centerPanel, BorderLayout.CENTER);
    }

    private void X_addListeners() {
        m_jtSchemas.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Each change the tree reports, clearing included, is passed on to this panel's
                // selection listeners.
                fireSelectionEvent();
            }
        });
        VetoTreeSelectionModel vetoTreeSelectionModel = (VetoTreeSelectionModel) m_jtSchemas.getSelectionModel();
        vetoTreeSelectionModel.addVetoableTreeSelectionListener(new VetoTreeSelectionAdaptor() {
            @Override
            public void aboutToSetSelectionPath(TreePath selection) throws VetoException {
                // Throwing VetoException is how the veto model is told to refuse the new path
                // while allowSelection returns false.
                if (!allowSelection()) {
                    throw new VetoException();
                }
            }
        });
    }
}
