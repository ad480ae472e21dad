/*
 * Builds a JIDE CheckBoxTree of the recorded database-action events so the user can tick which
 * JDBC result sets to use. The constructor first fills a hidden root with one node per SQL item
 * and one child per result set, recording each result set's tree path by ID. It then builds the
 * tree over those nodes and finally ticks result sets from the wizard context. Ticking relies on
 * the ID-to-path map, so nodes must be created before the checked state is set.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.wizard.WizardContext;
import com.jidesoft.swing.CheckBoxTree;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JdbcEventsTreeCreator {
    
    private CheckBoxTree tree;

    /**
     * Filled only by createTreeNodes and read by setCheckedElements to turn stored result-set IDs
     * back into checkbox paths.
     */
    private final Map<String, TreePath> resultSetIdToTreePathMap = new HashMap<>();
    
    public JdbcEventsTreeCreator(List<RecordingStudioWizardItem> items, WizardContext context) {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new RootUserObject());
        createTreeNodes(rootNode, items);
        tree = new CheckBoxTree(new DefaultTreeModel(rootNode)) {
            @Override
            public boolean isCheckBoxEnabled(TreePath path) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object userObject = n.getUserObject();
                if ((userObject instanceof SQLUserObject && ((SQLUserObject)userObject).hasChildren()) || 
                    userObject instanceof ResultSetUserObject) {
                    return true;
                }
                return false;
            }
        };
        // Only one row can be highlighted at a time; this is separate from the checkbox selection
        // model that holds the ticked result sets.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean isLeaf, int row, boolean hasFocus) {
                // Leaf SQL nodes (statements with no result sets) are drawn disabled, to match
                // their disabled checkbox.
                super.getTreeCellRendererComponent(tree, node, sel, expanded, isLeaf, row, hasFocus);
                if (isLeaf && ((DefaultMutableTreeNode) node).getUserObject() instanceof SQLUserObject) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
                return this;
            }
            
            // Returning null icons makes rows show text only, with no folder or leaf icons.
            public javax.swing.Icon getOpenIcon(){return null;}
            public javax.swing.Icon getClosedIcon(){return null;}
            public javax.swing.Icon getLeafIcon(){return null;}
        });
        // Runs last because it needs both the filled path map and the constructed tree.
        setCheckedElements(context);
    }
    
    private void createTreeNodes(DefaultMutableTreeNode topNode, List<RecordingStudioWizardItem> items) {
        DefaultMutableTreeNode sqlNode;
        DefaultMutableTreeNode resultSetNode;
        List<ResultSetUserObject> rsChildren;
        for(RecordingStudioWizardItem item : items) {
            RecordingStudioEvent recordingStudioEvent = item.getEvent();
            // Items with no event, or whose event is not a database action, get no node at all.
            if(recordingStudioEvent == null || !recordingStudioEvent.isGHTesterActionTypeDatabaseAction()) {
                continue;
            }
            SQLUserObject sqlUserObject = new SQLUserObject(item);
            sqlNode = new DefaultMutableTreeNode(sqlUserObject);
            topNode.add(sqlNode);
            rsChildren = sqlUserObject.getChildren();
            // A null child list means no result properties were found, so the SQL node stays a
            // leaf.
            if(rsChildren == null) {
                continue;
            }
            for(ResultSetUserObject resultSetUserObject : rsChildren) {
                resultSetNode = new DefaultMutableTreeNode(resultSetUserObject);
                sqlNode.add(resultSetNode);
                resultSetIdToTreePathMap.put(resultSetUserObject.getResultSetId(), new TreePath(resultSetNode.getPath()));
            }
        }
    }
    
    private void setCheckedElements(WizardContext context) {
        // The stored set holds IDs of result sets ticked earlier; when it is absent, every result
        // set in the tree starts ticked, while an empty stored set leaves all unticked.
        Set<String> resultSetIds = (Set<String>) context.getAttribute("jdbc.result.sets.as.tds");
        if(resultSetIds == null) {
            resultSetIds = new HashSet<>();
            resultSetIds.addAll(resultSetIdToTreePathMap.keySet());
        }
        for(String resultSetId : resultSetIds) {
            tree.getCheckBoxTreeSelectionModel().addSelectionPath(resultSetIdToTreePathMap.get(resultSetId));
        }
    }
    
    public CheckBoxTree getTree() {
        return tree;
    }
    
    /**
     * User object of the (hidden) root node.
     */
    class RootUserObject {
    }
    
    class SQLUserObject {
        
        private final RecordingStudioWizardItem item;
        
        public SQLUserObject(RecordingStudioWizardItem item) {
            this.item = item;
        }
    
        /**
         * Builds a new list on each call, one entry per result-set ID in the event's JDBC result
         * properties, sorted ascending by result-set index. It returns null when there is no item,
         * no event, or no result properties.
         */
        public List<ResultSetUserObject> getChildren(){
        	if(item == null) return null;
            final RecordingStudioEvent recordingStudioEvent = item.getEvent();
			if(recordingStudioEvent == null) return null;
			final JDBCResultProperties p = RecordingStudioEvent.getResultProperties(recordingStudioEvent);
            if(p == null) {
            	return null;
            }
            final List<ResultSetUserObject> children = new ArrayList<>();
            for(String resultSetId : p.getResultSetIDs()) {
                children.add(new ResultSetUserObject(this, p, resultSetId));
            }
            Collections.sort(children, new Comparator<ResultSetUserObject>() {
                @Override
                public int compare(ResultSetUserObject o1, ResultSetUserObject o2) {
                    return o1.getResultSetIndex() - o2.getResultSetIndex();
                }
            });
            return children;
        }
        
        /**
         * Rebuilds the child list through getChildren, so it is called again on every
         * checkbox-enabled check.
         */
        public boolean hasChildren() {
            List<ResultSetUserObject> l = getChildren();
            if(l != null && l.size() >0) {
                return true;
            }
            return false;
        }
        
        @Override
        public String toString() {
            // Shown as the SQL node's label and also read by ResultSetUserObject to decide its own
            // label.
            return item.getEvent().getDescription();
        }
        
        public RecordingStudioWizardItem getRecordingStudioWizardItem() {
            return item;
        }
    }
    
    class ResultSetUserObject {
        
        private final SQLUserObject parent;
        private final JDBCResultProperties p;
        private final String resultSetId;
        
        public ResultSetUserObject(SQLUserObject parent, JDBCResultProperties p, String resultSetId) {
            this.parent = parent;
            this.p = p;
            this.resultSetId = resultSetId;
        }
        
        @Override
        public String toString() {
            // A statement whose trimmed description starts with SELECT in any case, e.g. " select
            // * from t", gets the plain result-set label. Any other statement gets the numbered
            // label, formatted with this set's index.
            if(parent.toString() != null && parent.toString().trim().toUpperCase().startsWith("SELECT")) {
                return GHMessages.JdbcEventsTreeCreator_ResultSetTreeItemText;
            }
            return MessageFormat.format(GHMessages.JdbcEventsTreeCreator_ResultSetNTreeItemText, p.getRSIndexById(resultSetId));
        }
        
        public SQLUserObject getParent() {
            return parent;
        }
        
        public String getResultSetId() {
            return resultSetId;
        }
        
        public int getResultSetIndex() {
            // The index comes from the shared result properties by looking up this set's ID; it is
            // used both for sorting and for the numbered label.
            return p.getRSIndexById(resultSetId);
        }
    }
}
