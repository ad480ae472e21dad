/*
 * Builds the toolbar and search source for a tree-table panel in which the user maps message
 * fields to named data-set columns or clears those mappings. Two selection actions share one
 * action group, and each resolves a tree node to its message field through the node lookup. Both
 * build the field's body path, then update the column-name cell of the tree-table model and the
 * shared TDSMappingModel together. Adding asks for a name in an editable combo of the existing
 * column names, while ignoring empties the cell and drops the mapping. The toolbar also makes a
 * double-click run the add action and the Delete key run the ignore action, and it shows a sample
 * spinner only when the model has a samples column.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.datamodel.wizard.EntityModelMappingPanelProvider;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel;
import com.talnoro.ghTester.datamodel.wizard.SelectionAction;
import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.ui.ResultsTreeTable;
import com.talnoro.lang.Providers;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.tree.DefaultMutableTreeNode;

class TestDataMappingPanelProvider implements MappingsPanel.MappingPanelProvider {

    /**
     * Column-name to body-path mappings that both actions update; AddColumn also reads its column
     * names to fill the combo.
     */
    private final TDSMappingModel mappingModel;
    /**
     * Resolves a tree node to the MessageFieldNode from which each action builds the body path
     * used as the mapping key.
     */
    private final TestDataSetMappingWizardPanel.MessageFieldNodeLookup nodes;

    /**
     * Action that unmaps every selected node that passes the editable-node predicate given to
     * SelectionAction, emptying its column cell and removing its path mapping.
     */
    private final class IgnoreColumn extends SelectionAction<DefaultMutableTreeNode> {

        private final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model;

        private IgnoreColumn(JTree tree, Collection<SelectionAction<?>> group,
                ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model) {
            super(DefaultMutableTreeNode.class, GHMessages.TestDataMappingPanelProvider_ignore, GeneralUtils
                    .getIcon(Status.IGNORE.getIconPath()), tree,
                    EntityModelMappingPanelProvider
                            .nodeThats(EditableNode.Predicates.$isEditable), group);

            this.model = model;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Both steps run for each node so that the visible cell and the mapping model never
            // disagree about that field.
            for (DefaultMutableTreeNode treeNode : super.getSelection()) {
                clearOnTreeTableModel(model, treeNode);
                removeFromTDSMappingModel(treeNode);
            }
            // The base action's handling runs once, after all selected nodes have been cleared.
            super.actionPerformed(e);
        }

        private void clearOnTreeTableModel(ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model,
                DefaultMutableTreeNode treeNode) {
            // Writing null empties the cell; the column is found through indexOfColumn, so this
            // still works if the column order changes.
            model.setValueAt(null, treeNode, model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.COLUMN_NAME_COLUMN_INDEX));
        }

        private void removeFromTDSMappingModel(DefaultMutableTreeNode treeNode) {
            MessageFieldNode node = nodes
                    .getMFNForTreeNode(treeNode);
            // The path is built the same way as in AddColumn.addToColumnModel, so it matches the
            // key that the add action stored.
            List<IPathSegment> path = PathBuilder.createPathFromNode(
                    PathRoots.BODY, node);
            mappingModel.removeMappingFor(path);
        }
    }

    /**
     * Action that asks for a column name for each selected editable node, then writes that name to
     * the node's cell and maps the node's body path to it.
     */
    private final class AddColumn extends SelectionAction<DefaultMutableTreeNode> {

        private final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model;
        private final JComponent parent;

        private AddColumn(JTree tree, Collection<SelectionAction<?>> group,
                ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, JComponent parent) {
            super(DefaultMutableTreeNode.class, GHMessages.TestDataMappingPanelProvider_column, RecordingStudioWizardConstants.DATASET_ICON, tree,
                    EntityModelMappingPanelProvider
                            .nodeThats(EditableNode.Predicates.$isEditable), group);

            this.model = model;
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // One dialog appears per selected node; cancelling one leaves that node unchanged and
            // moves on to the next.
            for (DefaultMutableTreeNode treeNode : super.getSelection()) {
                MessageFieldNode node = nodes
                        .getMFNForTreeNode(treeNode);

                // The node's current column name is read from column 1; null means unmapped, and
                // the combo then proposes a generated name instead.
                String currentValue = (String) model.getValueAt(
                        treeNode, 1);
                JComboBox box = createColumnComboBox(node, currentValue);

                // Both models are updated only when the user confirms the dialog.
                if (GeneralGUIUtils.confirm(parent, GHMessages.TestDataMappingPanelProvider_mapToColumn, box)) {
                    // The combo is editable, so this can be a newly typed name and not only one of
                    // the listed columns.
                    String colName = (String) box.getSelectedItem();
                    addToTreeTableModel(treeNode, colName );
                    addToColumnModel(node, colName);
                }
            }
            super.actionPerformed(e);
        }

        private JComboBox createColumnComboBox(MessageFieldNode node,
                String currentValue) {

            // The mapping model's set is copied to an array and sorted, so the set itself is not
            // reordered.
            Set<String> colNames = mappingModel.getMappedColumnNames();
            String[] colNamesArray = colNames.toArray(new String[0]);
            Arrays.sort(colNamesArray, LocaleSensitiveStringComparator.get());

            JComboBox box = new JComboBox(colNamesArray);
            box.setEditable(true);

            if (currentValue != null){
                box.setSelectedItem(currentValue);
            }
            else{
                // For an unmapped node, the proposal starts from the field's hierarchical name and
                // is made unique against the existing column names, using parentheses as the index
                // delimiters.
                String name = MessageProcessingUtils
                        .getHierarchicalNodeName(node);
                box.setSelectedItem(UniqueNameGenerator
                        .generateIndexed(name, colNames, '(', ')'));
            }

            return box;
        }

        private void addToColumnModel(MessageFieldNode node, String selectedItem) {
            List<IPathSegment> path = PathBuilder.createPathFromNode(
                    PathRoots.BODY, node);
            // Choosing a name that is already mapped points this path at that same column, so
            // several fields can share one column.
            mappingModel.mapColumn(selectedItem, path);
        }

        private void addToTreeTableModel(DefaultMutableTreeNode treeNode, String columnName) {
            model.setValueAt(columnName, treeNode, model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.COLUMN_NAME_COLUMN_INDEX));
        }

    }

    /**
     * Takes the shared mapping model and the lookup that turns tree nodes into message fields;
     * both are held for the life of the provider.
     */
    public TestDataMappingPanelProvider(
            TDSMappingModel mappingModel,
            TestDataSetMappingWizardPanel.MessageFieldNodeLookup pathLookup) {
        this.mappingModel = mappingModel;
        this.nodes = pathLookup;

    }

    /**
     * Assembles the toolbar for the tree table and wires the mouse and keyboard shortcuts to the
     * same action instances placed on the bar.
     */
    @Override
    public JToolBar getToolbar(final JTreeTable treeTable,
            ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model,
            SpinnerModel spin, JComponent search) {

        JTree tree = treeTable.getTree();
        JToolBar bar = new JToolBar();

        // Each action keeps a reference to this collection, which is filled only after both are
        // constructed, so both must be added before any selection event reaches them.
        Collection<SelectionAction<?>> actions = new LinkedList<SelectionAction<?>>();
        // The toolbar is the parent component for the confirm dialog.
        final AddColumn addColumn = new AddColumn(tree, actions, model, bar);
        final IgnoreColumn ignoreColumn = new IgnoreColumn(tree, actions, model);

        actions.add(addColumn);
        actions.add(ignoreColumn);

        bar.add(addColumn);
        bar.add(ignoreColumn);
        bar.addSeparator();
        bar.add(search);
        bar.addSeparator();

        for (Action action : ResultsTreeTable.getActions(Providers.of(tree), false)) {
            bar.add(action);
        }

        // indexOfColumn returns -1 when the model has no samples column, and in that case the
        // spinner and its label are not added.
        if (model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.SAMPLES_COLUMN_INDEX) != -1){
            bar.addSeparator();
            JComponent panel = new JPanel(new FlowLayout());
            panel.add(new JLabel(GHMessages.TestDataMappingPanelProvider_sample));
            panel.add(new JSpinner(spin));

            bar.add(panel);
        }

        treeTable.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                if (GeneralGUIUtils.isDoubleClick(e)){
                    // A double-click anywhere on the tree table runs the add action on the current
                    // selection with a null event.
                    addColumn.actionPerformed(null);
                }
            }
        });

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Delete fire whenever focus is inside the tree
        // table, including its tree, not only on the table itself.
        treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "ignore");
        treeTable.getActionMap().put("ignore", ignoreColumn);

        return bar;
    }

    /**
     * Search runs over the same tree table, model and sample spinner that the toolbar uses.
     */
    @Override
    public SearchSource getSearchSource(JTreeTable treetable,
            ColumnTreeTableModel<?> model,
            SpinnerModel spin) {
        return new TestDataSearchSource(treetable, model, spin);
    }

}
