/*
 * Presents the dependency component tree as a two-column tree table, where each non-grouping node
 * gets a checkbox and a filter-direction combo box. Both controls are backed by one shared
 * Properties map from component ID to filter type. The tree column is drawn by
 * FilterComponentTreeRenderer and edited by FilterComponentEditor, whose checkbox ends editing so
 * that FilterTreeTableModel.setValueAt stores or drops the entry for the node and all its
 * descendants. The combo column writes a single node's type through the same method.
 * DependencyTreeTableSearchSource walks the component model for name matches and drives selection,
 * and fillCommandBar adds search, clear, expand and collapse controls.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.find.AbstractSearchSource;
import com.talnoro.find.FinderPanel;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTableCellEditor;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

public class DependencyFilterTreeTable {

    /**
     * Filter map keyed by component ID, with filter-type strings as values. A key being present is
     * what shows a node as checked, and getProperties hands back this same object, so edits made
     * here are seen by the caller.
     */
    private final Properties m_properties;

    private final IApplicationModel m_applicationModel;

    private final ComponentTreeModel m_dependencyTreeModel;

    private final GHTesterWorkspace m_workspace;

    /**
     * Assigned once in X_buildLayout. Both renderer classes read it in their constructors, so it
     * must exist before either is built.
     */
    private JTreeTable m_table;

    /**
     * 
     * OffsetFilterComponentRenderer specilises the FilterComponentTreeRenderer
     * instance to ensure that the checkbox/combobox component does not overlap
     * onto the tree components 'tree lines'.
     *
     */
    private class OffsetFilterComponentRenderer extends FilterComponentTreeRenderer {

        /**
         * Left edge in pixels that the editor component must not start before;
         * FilterComponentEditor sets it each time editing begins.
         */
        public int offset;

        public OffsetFilterComponentRenderer(Project project) {
            super(project);
        }

        /**
         * Pushes the panel right so it clears the tree's indentation and lines, and shrinks the
         * width by the same amount so the right edge stays put. For x=0, offset=40, w=300 the
         * panel lands at x=40 with width 260; if x is already 50, nothing changes.
         */
        @Override
        public void reshape(int x, int y, int w, int h) {
            int newX = Math.max(x, offset);
            super.reshape(newX, y, w - (newX - x), h);
        }
    }

    /**
     * Edits the tree column by reusing the checkbox renderer as a live component. Its cell value
     * starts as the node itself, so if editing stops without a click, a non-Boolean reaches the
     * model, which then only fires a change event.
     */
    private class FilterComponentEditor extends AbstractTableCellEditor {

        private final OffsetFilterComponentRenderer m_component;

        public FilterComponentEditor(OffsetFilterComponentRenderer component) {
            this.m_component = component;
            // The value is read and editing is stopped on a later event-queue turn, after the
            // click has toggled the checkbox. Stopping lets the table write the Boolean back into
            // the model, where it cascades down the subtree.
            this.m_component.getCheckBox().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            setCellEditorValue(m_component.getCheckBox().isSelected());
                            fireEditingStopped();
                        }
                    });
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            setCellEditorValue(value);

            JTree tree = m_table.getTree();

            // Setup tree
            //
            Component component = m_component.getTreeCellRendererComponent(
                tree,
                value,
                isSelected,
                tree.isExpanded(row),
                tree.getModel().isLeaf(value),
                row,
                true);

            // Calculate the x offset
            //
            boolean rootVisible = tree.isRootVisible();

            // The editor row is mapped to a tree row, stepping back one when the root is hidden.
            // The x of that row's bounds is where the node's own rendering starts, past the indent
            // and handles.
            int offsetRow = rootVisible ? (row) : (row - 1);
            Rectangle bounds = tree.getRowBounds(offsetRow);
            int offset = bounds.x;

            TreeCellRenderer renderer = tree.getCellRenderer();

            Object node = tree.getPathForRow(offsetRow).getLastPathComponent();
            // Only a DefaultTreeCellRenderer exposes icons and the gap, so only then are the node
            // icon's width and the icon-text gap added, which moves the checkbox past the icon.
            // With any other renderer the offset is the row's x alone.
            if (renderer instanceof DefaultTreeCellRenderer) {
                Icon icon;
                if (tree.getModel().isLeaf(node)) {
                    icon = ((DefaultTreeCellRenderer) renderer).getLeafIcon();
                } else if (tree.isExpanded(offsetRow)) {
                    icon = ((DefaultTreeCellRenderer) renderer).getOpenIcon();
                } else {
                    icon = ((DefaultTreeCellRenderer) renderer).getClosedIcon();
                }
                if (icon != null) {
                    offset += ((DefaultTreeCellRenderer) renderer).getIconTextGap() + icon.getIconWidth();
                }
            }

            // Kept for reshape, which applies it when the component's bounds are set.
            this.m_component.offset = offset;

            return component;
        }

    }

    /**
     * The FilterComponentTreeRenderer draws the checkbox per tree
     * item.
     */
    private class FilterComponentTreeRenderer extends JPanel implements TreeCellRenderer {

        private final ComponentTreeRenderer m_componentTreeRenderer;

        private final JCheckBox m_checkBox;

        public FilterComponentTreeRenderer(Project project) {
            this.m_componentTreeRenderer = new ComponentTreeRenderer(project);
            this.m_checkBox = new JCheckBox();
            // Three layout columns: the checkbox at its preferred width, a 2-pixel gap, then the
            // node's usual rendering filling the rest. There is a single row as tall as a tree
            // row, which is why m_table must already be built.
            double[][] sizes = { { TableLayout.PREFERRED, 2, TableLayout.FILL }, { m_table.getTree().getRowHeight() } };
            setLayout(new TableLayout(sizes));
        }

        public JCheckBox getCheckBox() {
            return m_checkBox;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component treeCellRendererComponent = m_componentTreeRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // One panel is reused for every row, so the checkbox is removed first and re-added
            // only for nodes that can carry a filter. Grouping types get no checkbox, matching the
            // model's isCellEditable.
            this.remove(this.m_checkBox);
            if (value instanceof IComponentNode) {
                String itemType = ((IComponentNode) value).getType();
                if (!itemType.equals("grouping_resource") && !itemType.equals("logical_grouping_resource")) {
                    add(m_checkBox, "0,0");
                    // Checked exactly when the node's ID has an entry in the filter map, whatever
                    // its filter type.
                    m_checkBox.setSelected(m_properties.containsKey(((IComponentNode) value).getID()));
                }
            }

            add(treeCellRendererComponent, "2,0");

            // Method to ensure each rendering component looks the same
            //
            m_checkBox.setBackground(treeCellRendererComponent.getBackground());
            m_checkBox.setForeground(treeCellRendererComponent.getForeground());
            m_checkBox.setOpaque(treeCellRendererComponent.isOpaque());
            setBackground(treeCellRendererComponent.getBackground());
            setForeground(treeCellRendererComponent.getForeground());
            setOpaque(treeCellRendererComponent.isOpaque());
            setBorder(BorderFactory.createEmptyBorder());

            return this;
        }
    }

    /**
     * Search backend for the finder panel. Hits are stored as tree paths in visit order, and an
     * index from the finder selects one of them.
     */
    private class DependencyTreeTableSearchSource extends AbstractSearchSource {

        private final List<TreePath> m_treePaths = new ArrayList<>();

        /**
         * Walks the whole component tree from the root and returns the hit count. Hits are
         * appended to m_treePaths, which only clearResults empties.
         */
        public int performSearch(String search) {
            IComponentNode rootComponent = m_dependencyTreeModel.getRootComponent();
            TreePath treePath = new TreePath(rootComponent);
            X_recurse(treePath, rootComponent, search);
            return m_treePaths.size();
        }

        public void selectSearchResult(int searchResult) {
            // Expands the path if needed so its row exists, then selects it and centres it in the
            // table. The row lookup comes after expansion because a collapsed ancestor leaves no
            // visible row.
            TreePath treePath = m_treePaths.get(searchResult);
            if (treePath != null) {
                if (!m_table.getTree().isExpanded(treePath)) {
                    GeneralGUIUtils.expandPath(m_table.getTree(), treePath);
                }
                m_table.getTree().setSelectionPath(treePath);
                int row = m_table.getTree().getRowForPath(treePath);
                GeneralGUIUtils.scrollRowToCentre(m_table, row);
            }
        }

        public void clearResults() {
            m_treePaths.clear();
            m_table.getTree().clearSelection();
        }

        /**
         * Depth-first, parent before children. A node whose ID has no item in the application
         * model is not tested, but its children still are.
         */
        private void X_recurse(TreePath treePath, IComponentNode parent, String search) {
            IApplicationItem item = m_applicationModel.getItem(parent.getID());

            if (item != null) {
                boolean findMatch = false;
                try {
                    // String.matches needs the whole name to fit the regex, so 'Order.*' hits
                    // 'OrderSvc' but 'Svc' does not. An invalid pattern throws and is swallowed,
                    // leaving only the substring test below.
                    findMatch = item.getName().matches(search);
                } catch (Exception ex) {
                    // Just bad regex code...don't care
                }

                // Case-insensitive substring fallback, so 'svc' finds 'OrderSvc'.
                if (findMatch || item.getName().toLowerCase().contains(search.toLowerCase())) {

                    m_treePaths.add(treePath);

                    // Only while the list holds a single hit is that hit expanded, selected and
                    // scrolled to; later hits are just recorded.
                    if (m_treePaths.size() == 1) {
                        if (!m_table.getTree().isExpanded(treePath)) {
                            GeneralGUIUtils.expandPath(m_table.getTree(), treePath);
                        }
                        m_table.getTree().setSelectionPath(treePath);
                        int row = m_table.getTree().getRowForPath(treePath);
                        GeneralGUIUtils.scrollRowToCentre(m_table, row);
                    }
                }
            }

            List<IComponentNode> children = parent.getChildren();
            if (children != null) {
                for (IComponentNode childNode : children) {
                    TreePath newPath = treePath.pathByAddingChild(childNode);
                    X_recurse(newPath, childNode, search);
                }
            }
        }
    }

    /**
     * Adapts the component tree model to two columns: column 0 is the tree itself and column 1 is
     * the filter type from the shared map. Tree structure is delegated to m_dependencyTreeModel.
     */
    private class FilterTreeTableModel extends AbstractTreeTableModel {

        public FilterTreeTableModel() {
            super(m_dependencyTreeModel.getRoot());
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            // Grouping nodes have no checkbox, so their tree cell is read-only, but the filter
            // combo in column 1 is editable for every component node.
            if (node instanceof IComponentNode) {
                IComponentNode cNode = (IComponentNode) node;
                if (column == 0) {
                    String itemType = cNode.getType();
                    if (!itemType.equals("grouping_resource") && !itemType.equals("logical_grouping_resource")) {
                        return true;
                    }
                    return false;
                }
                if (column == 1) {
                    return true;
                }
            }
            return super.isCellEditable(node, column);
        }

        @Override
        public Class getColumnClass(int column) {
            if (column == 0) {
                // JTreeTable finds the tree column by this TreeTableModel.class marker.
                return TreeTableModel.class;
            }
            if (column == 1) {
                return String.class;
            }
            return super.getColumnClass(column);
        }

        @Override
        public Object getChild(Object parent, int index) {
            return m_dependencyTreeModel.getChild(parent, index);
        }

        @Override
        public int getChildCount(Object parent) {
            return m_dependencyTreeModel.getChildCount(parent);
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return GHMessages.DependencyFilterPanel_component;
            }
            if (column == 1) {
                return GHMessages.DependencyFilterPanel_filter;
            }
            return null;
        }

        @Override
        public Object getValueAt(Object node, int column) {
            if (node instanceof IComponentNode) {
                IComponentNode cNode = (IComponentNode) node;
                if (column == 0) {
                    return node;
                }
                if (column == 1) {
                    // Null when the node has no filter entry, which shows as an empty combo.
                    Object object = m_properties.get(cNode.getID());
                    return object != null ? object : null;
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, Object node, int column) {
            if (node instanceof IComponentNode) {
                IComponentNode cNode = (IComponentNode) node;
                if (column == 0) {
                    // A Boolean comes from the checkbox editor and is applied to the node and its
                    // whole subtree. Anything else is the node itself, returned by a stopped
                    // editor, so only a change event is fired.
                    if (value instanceof Boolean) {
                        X_recursivelyUpdateTheNodeAndChildren(cNode, (Boolean) value);
                    } else {
                        Object[] path = X_getParentObjectPath(cNode);
                        int[] childIndices = { getIndexOfChild(cNode.getParent(), cNode) };
                        Object[] children = { cNode };
                        fireTreeNodesChanged(this, path, childIndices, children);
                    }
                    return;
                }
                // An existing entry is replaced by the picked type, or removed when the null
                // choice is picked.
                if (column == 1) {
                    Object object = m_properties.get(cNode.getID());
                    if (object != null) {
                        if (value == null) {
                            m_properties.remove(cNode.getID());
                            Object[] path = X_getParentObjectPath(cNode);
                            int[] childIndices = { getIndexOfChild(cNode.getParent(), cNode) };
                            Object[] children = { cNode };
                            fireTreeNodesChanged(this, path, childIndices, children);
                        } else {
                            m_properties.put(cNode.getID(), value);
                            Object[] path = X_getParentObjectPath(cNode);
                            int[] childIndices = { getIndexOfChild(cNode.getParent(), cNode) };
                            Object[] children = { cNode };
                            fireTreeNodesChanged(this, path, childIndices, children);
                        }
                    } else {
                        // For convenience if you update the combo box -
                        // automatically check it for the user
                        setValueAt(Boolean.TRUE, cNode, 0);
                        // The first call has just created the entry, so this second call takes the
                        // replace branch. Picking TO_ONLY_FILTER on an unchecked node first gives
                        // it and every descendant BOTH_TO_AND_FROM_FILTER, then overwrites only
                        // the node's own entry with TO_ONLY_FILTER.
                        setValueAt(value, node, column);
                    }
                    return;
                }
            }
            super.setValueAt(value, node, column);
        }

        /**
         * Checking stores BOTH_TO_AND_FROM_FILTER as the default direction and unchecking removes
         * the entry. Grouping nodes in the subtree are updated too, even though they show no
         * checkbox. One change event is fired per node so each row repaints.
         */
        private void X_recursivelyUpdateTheNodeAndChildren(IComponentNode cNode, Boolean value) {
            if (value) {
                m_properties.put(cNode.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType());
                Object[] path = X_getParentObjectPath(cNode);
                int[] childIndices = { getIndexOfChild(cNode.getParent(), cNode) };
                Object[] children = { cNode };
                fireTreeNodesChanged(this, path, childIndices, children);
            } else {
                m_properties.remove(cNode.getID());
                Object[] path = X_getParentObjectPath(cNode);
                int[] childIndices = { getIndexOfChild(cNode.getParent(), cNode) };
                Object[] children = { cNode };
                fireTreeNodesChanged(this, path, childIndices, children);
            }

            List<IComponentNode> children = cNode.getChildren();
            for (IComponentNode childNode : children) {
                X_recursivelyUpdateTheNodeAndChildren(childNode, value);
            }
        }

        /**
         * Builds the ancestor chain root first, leaving out the node itself, as the parent path
         * for a change event. For C under B under root A, B and A are pushed and then popped as
         * [A, B]; a root yields an empty array.
         */
        private Object[] X_getParentObjectPath(IComponentNode cNode) {
            Stack<IComponentNode> pathStack = new Stack<>();

            IComponentNode parent = cNode.getParent();
            while (parent != null) {
                pathStack.push(parent);
                parent = parent.getParent();
            }

            Object[] path = new Object[pathStack.size()];
            for (int i = 0; !pathStack.isEmpty(); ++i) {
                path[i] = pathStack.pop();
            }
            return path;
        }
    }

    /**
     * A null map becomes a fresh empty one, so m_properties is never null.
     */
    public DependencyFilterTreeTable(GHTesterWorkspace workspace, Properties initialProperties, ComponentTreeModel dependencyTreeModel) {
        m_workspace = workspace;
        if (initialProperties == null) {
            initialProperties = new Properties();
        }
        this.m_properties = initialProperties;
        this.m_dependencyTreeModel = dependencyTreeModel;

        m_applicationModel = workspace.getProject().getApplicationModel();

        // Must run before the expansion below, which reads m_table.
        X_buildLayout();

        String value = PreferenceManager.getInstance().getValue("Workspace.messageExpansionLevel");
        if (StringUtils.isEmpty(value)) {
            value = "6";
        }
        // Expansion depth comes from the workspace preference: empty means 6, '*' or '0' mean no
        // limit, and any other value is parsed as the depth.
        Integer valueOf = "*".equals(value) || "0".equals(value) ? Integer.MAX_VALUE : Integer.valueOf(value);
        GeneralGUIUtils.expandToDepth(m_table.getTree(), new TreePath(m_table.getTree().getModel().getRoot()), valueOf);
    }

    public Properties getProperties() {
        return m_properties;
    }

    public void fillCommandBar(CommandBar commandBar) {
        // Each call creates its own search source, so each finder panel keeps a separate hit list.
        FinderPanel panel = new FinderPanel(new DependencyTreeTableSearchSource());

        JButton clear = new JButton(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/clear.gif"));
        clear.setToolTipText(GHMessages.DependencyFilterPanel_clearAllFilter);
        clear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Writing Boolean.FALSE into the first row's tree cell takes the Boolean branch of
                // the model's setValueAt, removing the filter from that row's node and all its
                // descendants.
                JTableUtils.setValueAtRepaint(m_table, 0, 0, Boolean.FALSE);
            }
        });

        JButton expand = new JButton(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/expandallnodes.gif"));
        expand.setToolTipText(GHMessages.DependencyFilterPanel_expendNode);
        expand.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                GeneralGUIUtils.expandSelectedNodes(m_table.getTree());
            }
        });

        JButton collapse = new JButton(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/collapseallnodes.gif"));
        collapse.setToolTipText(GHMessages.DependencyFilterPanel_collapseNodes);
        collapse.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                GeneralGUIUtils.collapseSelectedNodes(m_table.getTree());
            }
        });

        commandBar.add(panel);
        commandBar.addSeparator();
        commandBar.add(clear);
        commandBar.addSeparator();
        commandBar.add(expand);
        commandBar.add(collapse);
    }

    /**
     * Create the table and the tree and insert the necessary cell renderers and
     * editors
     */
    private void X_buildLayout() {
        // getCellEditor builds a new editor on every call, so no editor state carries over from
        // one edit to the next.
        m_table = new JTreeTable(new FilterTreeTableModel()) {
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                if (column == 0) {
                    OffsetFilterComponentRenderer filterComponentTreeRenderer = new OffsetFilterComponentRenderer(m_workspace.getProject());
                    return new FilterComponentEditor(filterComponentTreeRenderer);
                }
                if (column == 1) {
                    // The trailing null entry lets the user clear the filter
                    String[] types = new String[] { DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType(), DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType(), null };
                    // The picked string goes straight into the filter map as the node's type
                    // through setValueAt for column 1.
                    JComboBox<String> comboBox = new JComboBox<>(types);
                    return new DefaultCellEditor(comboBox);
                }
                return super.getCellEditor(row, column);
            }
        };

        // Created after m_table is assigned, because its constructor reads the tree's row height.
        FilterComponentTreeRenderer filterComponentTreeRenderer = new FilterComponentTreeRenderer(m_workspace.getProject());
        m_table.getTree().setCellRenderer(filterComponentTreeRenderer);

        m_table.getColumnModel().getColumn(0).setResizable(false);
        m_table.getColumnModel().getColumn(1).setResizable(false);
        m_table.getColumnModel().getColumn(1).setMaxWidth(100);
        m_table.getColumnModel().getColumn(1).setMinWidth(100);
        // Stops JTable from rebuilding columns from the model, which would discard the fixed
        // 100-pixel filter column set above.
        m_table.setAutoCreateColumnsFromModel(false);
    }

    public JTreeTable getDependencyFilterTable() {
        return this.m_table;
    }
}
