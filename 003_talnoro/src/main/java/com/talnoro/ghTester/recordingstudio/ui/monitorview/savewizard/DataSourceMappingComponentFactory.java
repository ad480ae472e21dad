/*
 * Builds the toolbar and search support for a MappingsPanel tree table that maps message fields
 * onto data-source columns. fillToolbar creates one shared group of selection actions. Inside it,
 * a column action lets the user pick or type a column name for each selected node, an ignore
 * action and one action per status from the mapping model sit beside it, and double-click and the
 * "ignore" action key reuse these actions. Column name choices come from the TDSMappingModel.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel;
import com.talnoro.ghTester.datamodel.wizard.SelectionAction;
import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.datamodel.wizard.model.EditableColumnNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.datamodel.wizard.model.Nodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class DataSourceMappingComponentFactory implements MappingsPanel.MappingComponentFactory{

    /**
     * Supplies the column names offered in the combo box and the extra status actions.
     */
    final TDSMappingModel mappingModel;

    public DataSourceMappingComponentFactory( TDSMappingModel mappingModel) {
        super();
        this.mappingModel =  mappingModel;
    }

    @SuppressWarnings("serial")
    private final class AddColumn extends SelectionAction<DefaultMutableTreeNode> {
        private final ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model;
        private final JComponent parent;

        private AddColumn(JTree tree,  Collection<SelectionAction<?>> group, ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model, JComponent parent) {
            super(DefaultMutableTreeNode.class, GHMessages.TestDataMappingPanelProvider_column, RecordingStudioWizardConstants.DATASET_ICON, tree, Nodes.isUserObjectThat(EditableNode.Predicates.$isEditable), group);
            this.model = model;
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e){
            // Each selected node gets its own dialog; cancelling one skips only that node. The
            // user object must be an EditableColumnNode or the cast fails.
            for (DefaultMutableTreeNode treeNode : getSelection()) {
                MessageFieldNodePattern pattern = ((EditableColumnNode) treeNode.getUserObject()).pattern();
                String currentValue = (String) this.model.getValueAt(treeNode, 1);
                JComboBox box = createColumnComboBox(pattern.getOutput(), currentValue);

                if (GeneralGUIUtils.confirm(this.parent, GHMessages.TestDataMappingPanelProvider_mapToColumn, box)) {
                    String colName = (String) box.getSelectedItem();
                    // The chosen name, which may be typed rather than picked, is written into the
                    // column-name column of that node's row.
                    this.model.setValueAt(colName, treeNode, this.model.indexOfColumn(AddToDataModelUtils.AddToDataModelColumns.COLUMN_NAME_COLUMN_INDEX));
                }
            }
            // The superclass handling runs once, after all selected nodes are processed.
            super.actionPerformed(e);
        }

        private JComboBox createColumnComboBox(MessageFieldNode node, String currentValue) {
            Set<String> colNames = mappingModel.getMappedColumnNames();
            String[] colNamesArray = colNames.toArray(new String[0]);
            // Names are sorted with a locale-sensitive comparator so the list order follows the
            // user's language.
            Arrays.sort(colNamesArray, LocaleSensitiveStringComparator.get());
            JComboBox box = new JComboBox(colNamesArray);
            box.setEditable(true);
            if (currentValue != null) {
                box.setSelectedItem(currentValue);
            } else {
                String name = MessageProcessingUtils.getHierarchicalNodeName(node);
                box.setSelectedItem(UniqueNameGenerator.generateIndexed(name, colNames, '(', ')'));
            }
            return box;
        }
    }

    @Override
    public void fillToolbar(JToolBar bar, JTreeTable treeTable, ColumnTreeTableModel<AddToDataModelUtils.AddToDataModelColumns> model) {

        final AddColumn addColumn;
        final MappingsPanel.MappingComponentFactory.StatusAction ignoreColumn;
        final JTree tree = treeTable.getTree();
        // The same collection is handed to every action as its group, and it is filled only after
        // the actions are constructed.
        Collection<SelectionAction<?>> actions = new LinkedList<SelectionAction<?>>();

        addColumn = new AddColumn(tree, actions, model, bar);
        ignoreColumn = new MappingsPanel.MappingComponentFactory.StatusAction(tree, actions, model, Status.IGNORE);

        actions.add(addColumn);
        actions.add(ignoreColumn);

        bar.add(addColumn);
        bar.add(ignoreColumn);

        // Status actions from the mapping model follow the fixed column and ignore actions on the
        // toolbar.
        for (Status status : mappingModel.getStatusOptions()) {
            SelectionAction<?> action = new MappingsPanel.MappingComponentFactory.StatusAction(tree, actions, model, status);
            actions.add(action);
            bar.add(action);   
        }

        treeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (GeneralGUIUtils.isDoubleClick(e)) {
                    // A double click anywhere on the table applies the column action to the
                    // current selection; the event argument is null.
                    addColumn.actionPerformed(null);
                }
            }
        });

        // Stored under the "ignore" key so that a key binding on the table can trigger the same
        // ignore action.
        treeTable.getActionMap().put("ignore", ignoreColumn);
    }

    @Override
    public SearchSource makeSearchSource(JTreeTable treetable, ColumnTreeTableModel<?> model) {
        // Searching runs over the same tree table and model that the toolbar actions edit.
        return new TestDataSearchSource(treetable, model);
    }

}
