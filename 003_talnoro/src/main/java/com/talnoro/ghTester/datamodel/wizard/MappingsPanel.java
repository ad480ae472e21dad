/*
 * Builds the body of a mapping wizard step: a toolbar above a scrolling tree table whose columns
 * the caller picks from AddToDataModelColumns. The public buildBody wraps a DefaultMutableTreeNode
 * tree in a column model. makeTreeTable then installs per-column renderers and sizing. The
 * supplied MappingComponentFactory adds its own toolbar buttons and search source, and the common
 * search, tree actions and key bindings are appended after them. The search toggle button and the
 * find shortcut share one ShowFinderPanelAction, and the button listens to it so the two stay in
 * step. StatusAction writes a Status into the status column of each selected editable row.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.find.SearchSource;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.datamodel.wizard.model.Nodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.ui.ResultsTreeTable;
import com.talnoro.lang.Providers;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MappingsPanel {
    /** The name of the {@link Action} to register with the tree for the {@link KeyStroke} for delete. */
    public static final String IGNORE_ACTION = "ignore";

    /**
     * The varargs columns decide which AddToDataModelColumns the model carries. A column left out
     * gets no renderer, key header or packing, because each later step looks it up with
     * indexOfColumn and skips it on -1.
     */
    public static JComponent buildBody(MappingComponentFactory mappingProvider, DefaultMutableTreeNode root, AddToDataModelUtils.AddToDataModelColumns ... columns) {
        return buildBody(mappingProvider, AddToDataModelUtils.asTreeTableModel(root, columns));
    }

    private static JComponent buildBody(MappingComponentFactory mappingPanelProvider, final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model) {
        final JTreeTable treetable = makeTreeTable(model);

        JComponent panel = new JPanel(new BorderLayout());
        JToolBar bar = new JToolBar();
        // The factory's buttons are added before the common features, so the search button and
        // tree actions follow them after a separator.
        mappingPanelProvider.fillToolbar(bar, treetable, model);
        addToolBarCommonFeatures(bar, mappingPanelProvider, model, panel, treetable);

        panel.add(bar, BorderLayout.NORTH);
        panel.add(GeneralGUIUtils.layoutNorthCenter(null, new JScrollPane(treetable)), BorderLayout.CENTER);

        return panel;
    }

    /** Features common to all mapping panels */
    private static void addToolBarCommonFeatures(JToolBar bar, MappingComponentFactory mappingPanelProvider, final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, JComponent panel, final JTreeTable treetable) {
        bar.addSeparator();
        bar.add( makeSearch(mappingPanelProvider, model, panel, treetable) );

        bar.addSeparator();
        // The tree is wrapped in a provider so the result-tree actions work on the tree table's
        // own JTree.
        for (Action action : ResultsTreeTable.getActions(Providers.of( treetable.getTree()), false)) {
            bar.add(action);
        }

        bar.setFloatable(false);
        // JToolBar hides the text of buttons made from actions by default; clearing hideActionText
        // on every component shows each button's text with its icon.
        for (Component comp : bar.getComponents()) {
            if (comp instanceof JComponent) {
                ((JComponent) comp).putClientProperty("hideActionText", false);
            }
        }


        // Pressing Delete while focus is anywhere inside the tree table looks up the IGNORE_ACTION
        // key in the tree table's action map.
        treetable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), MappingsPanel.IGNORE_ACTION);
    }

    private static SearchButton makeSearch(MappingComponentFactory mappingPanelProvider, final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, JComponent panel, final JTreeTable treetable) {
        // The finder panel attaches to the whole body panel and searches through a source the
        // factory builds over the same tree table and model.
        final ShowFinderPanelAction finderAction = new ShowFinderPanelAction(panel, mappingPanelProvider.makeSearchSource(treetable, model), false, null, new JComponent[0]);
        // The shortcut is bound before the button is made, and both drive the same finderAction,
        // so Ctrl+F and the toggle button open the same finder panel.
        addSearchKeyShortcut(panel, finderAction);

        return new SearchButton(finderAction);
    }

    private static JTreeTable makeTreeTable(final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model) {
        // Selected rows take the selection background. Otherwise only schema-name cells whose node
        // carries a MessageFieldNode take MessageTreeRenderer's colour, and every other cell uses
        // the plain background.
        JTreeTable treetable = new JTreeTable(model) {
            public Color getBackgroundColor(Object treeNode, boolean isSelected, int column) {
                if (isSelected) {
                    return getSelectionBackground();
                }
                // model.getColumn maps the displayed column number back to its
                // AddToDataModelColumns constant, so this test still works when the caller has
                // left columns out.
                if (AddToDataModelUtils.AddToDataModelColumns.SCHEMA_NAME_COLUMN_INDEX == model.getColumn(column)) {
                    Node node = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) treeNode);
                    if (node != null) {
                        MessageFieldNode mfn = node.getIdentity().getNode();
                        if (mfn != null) {
                            return MessageTreeRenderer.getBackgroundColor(this, node.getIdentity().getNode());
                        }
                    }
                }
                return getBackground();
            }
        };
        // The tree column draws nodes with the message-aware renderer built below instead of plain
        // labels.
        treetable.getTree().setCellRenderer(treeRenderer());

        TableColumnModel columnModel = treetable.getColumnModel();
        // Entity, attribute and type cells are expected to hold NameExists values, which this
        // renderer shows by name, in italic when the name does not exist yet.
        setRendererIfColumnExists(columnModel, model, AddToDataModelUtils.AddToDataModelColumns.ENTITY_COLUMN_INDEX, new NameExistsRenderer());
        setRendererIfColumnExists(columnModel, model, AddToDataModelUtils.AddToDataModelColumns.ATTRIBUTE_COLUMN_INDEX, new NameExistsRenderer());
        setRendererIfColumnExists(columnModel, model, AddToDataModelUtils.AddToDataModelColumns.TYPE_COLUMN_INDEX, new NameExistsRenderer());
        // Status cells are expected to hold Status values, shown with their text and icon and
        // greyed when ignored.
        setRendererIfColumnExists(columnModel, model, AddToDataModelUtils.AddToDataModelColumns.STATUS_COLUMN_INDEX, new StatusRenderer());
        // Column-name cells are shown through the value's toString.
        setRendererIfColumnExists(columnModel, model, AddToDataModelUtils.AddToDataModelColumns.COLUMN_NAME_COLUMN_INDEX, new DefaultTableCellRenderer());

        // Every node is expanded before the schema-name column is packed, so every row is visible
        // when that column is sized.
        GeneralGUIUtils.expandAllNodes(treetable.getTree());
        GeneralGUIUtils.packColumn(treetable, model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.SCHEMA_NAME_COLUMN_INDEX), 5, 320);

        // The key column is only set up when the caller asked for it; it is capped at 36 pixels
        // and its header shows an icon instead of text.
        if (model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.KEY_COLUMN_INDEX) != -1) {
            TableColumn column = columnModel.getColumn(model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.KEY_COLUMN_INDEX));
            column.setMaxWidth(36);

            column.setHeaderRenderer(new TableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // only replace the header text with the key icon when the default renderer is a DefaultTableCellRenderer
                    Component ret = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // If the header's default renderer is not a DefaultTableCellRenderer, its
                    // component is returned unchanged with the header text.
                    if (ret instanceof DefaultTableCellRenderer) {
                        Icon icon = AddToDataModelUtils.AddToDataModelColumns.KEY_COLUMN_INDEX.icon();
                        // With no icon available the header keeps its text, so the column still
                        // has a visible label.
                        if (icon != null) {
                            ((DefaultTableCellRenderer) ret).setIcon(AddToDataModelUtils.AddToDataModelColumns.KEY_COLUMN_INDEX.icon());
                            ((DefaultTableCellRenderer) ret).setText("");
                        }
                    }

                    return ret;
                }

            });
        }

        return treetable;
    }

    /**
     * Columns the model does not carry are skipped silently, so callers can set renderers for
     * every known column without checking first.
     */
    private static void setRendererIfColumnExists(TableColumnModel columnModel, ColumnTreeTableModel<?> treeTableModel, AddToDataModelUtils.AddToDataModelColumns column, TableCellRenderer renderer) {
        int indexOfColumn = treeTableModel.indexOfColumn(column);
        if (indexOfColumn != -1) {
            columnModel.getColumn(indexOfColumn).setCellRenderer(renderer);
        }
    }

    private static void addSearchKeyShortcut(final JComponent container, final Action action) {
        // Ctrl+F, or whatever modifier KeyUtils reports as portable, fires FIND while focus is
        // anywhere inside the container, not only on the container itself.
        container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask()), ActionFactory.FIND.getId());
        container.getActionMap().put(ActionFactory.FIND.getId(), action);
    }

    /**
     * A toggle button tied to the finder panel: pressing it shows or hides the panel, and changes
     * in the panel's visibility update the button.
     */
    final static class SearchButton extends JToggleButton {
        SearchButton(final ShowFinderPanelAction action) {
            super(new AbstractAction(GHMessages.MappingsPanel_search, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/find.png")){
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The button's new selected state decides the step: selected shows the finder
                    // panel, and deselected hides it.
                    if (((JToggleButton) e.getSource()).isSelected()) {
                        action.actionPerformed(e);
                    } else {
                        action.hide();
                    }
                }
            });

            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            // The action reports "panel_visible" when the finder panel opens or closes by other
            // means, such as the shortcut. setSelected fires no ActionEvent, so this update does
            // not call back into the action.
            action.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("panel_visible".equals(evt.getPropertyName())) {
                        setSelected((Boolean)evt.getNewValue());
                    }
                }
            });
        }
    }

    /** Supplies the toolbar and the search of a mappings panel. */
    public interface MappingPanelProvider {

        JToolBar getToolbar(JTreeTable treeTable, ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, SpinnerModel spinnerModel, JComponent searchField);

        SearchSource getSearchSource(JTreeTable treeTable, ColumnTreeTableModel<?> model, SpinnerModel sampleSpinnerModel);
    }

    public interface MappingComponentFactory {

        /**
         * Called once per body, before the common toolbar features are added.
         */
        void fillToolbar(JToolBar bar, JTreeTable treetable, ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model);

        /**
         * Called once per body, when the search button and shortcut are built.
         */
        SearchSource makeSearchSource(JTreeTable treeTable, ColumnTreeTableModel<?> model);

        /**
         * A {@link SelectionAction} which changes the status of selected rows
         * to a new value.
         */
        public final static class StatusAction extends SelectionAction<DefaultMutableTreeNode> {

            private final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model;
            private final Status status;

            public StatusAction(JTree tree, Collection<SelectionAction<?>> group, ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, Status status) {
                // Only selected tree nodes whose user object is editable count, so the action
                // stays disabled while nothing editable is selected.
                super(DefaultMutableTreeNode.class, status.getDisplayText(), GeneralGUIUtils.getIcon(status.getIconPath()), tree, Nodes.isUserObjectThat(EditableNode.Predicates.$isEditable), group);
                this.model = model;
                this.status = status;
            }

            @Override
            public void actionPerformed(ActionEvent e) {

                // Each selected editable node gets the new status written through the model, so
                // the change goes through the model's own setValueAt.
                for (DefaultMutableTreeNode treeNode : getSelection()) {
                    model.setValueAt(status, treeNode, model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.STATUS_COLUMN_INDEX));
                }

                // The status values are written first, and then every action in the group
                // re-checks its enabled state against the changed rows.
                super.actionPerformed(e);
            }

        }
    }

    private static DefaultTreeCellRenderer treeRenderer() {
        return new MessageTreeRenderer() {
            @Override
            public JComponent getTreeCellRendererComponent(JTree tree,
                            Object treeNode, boolean sel, boolean expanded,
                            boolean leaf, int row, boolean hasFocus) {
                // Nodes with a MessageFieldNode are drawn by MessageTreeRenderer from that field.
                // Others are drawn from their identity name with a message or string type icon.
                Node node = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) treeNode);
                MessageFieldNode mfn = node.getIdentity().getNode();
                if (mfn != null) {
                    JComponent comp = super.getTreeCellRendererComponent(tree, node.getIdentity().getNode(), sel, expanded, leaf, row, hasFocus);
                    // Non-editable nodes are drawn disabled (greyed) in both branches.
                    setEnabled(node.isEditable());
                    return comp;
    
                }
                doDefaultRender(tree, node.getIdentity().getName(), sel, expanded, leaf, row, hasFocus);
                // Identities marked as messages get the message type icon; every other identity
                // gets the string type icon.
                if (node.getIdentity().isMessage()) {
                    setIcon(NativeTypes.MESSAGE.getInstance(), false);
                }
                else  {
                    setIcon(NativeTypes.STRING.getInstance(), false);
                }
                setEnabled(node.isEditable());
    
                return this;
            }
        };
    }

}
