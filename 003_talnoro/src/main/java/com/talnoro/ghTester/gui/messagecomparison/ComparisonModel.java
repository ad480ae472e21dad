/*
 * Tree model over a merged comparison tree whose root is a MergedMessageNode, built on
 * MessageModel with the left data's field node. When the differences filter is on, child queries
 * go through a per-path cache of children that pass DifferencesFilter. That cache persists until
 * clearFilterCache is called. Change notifications for plain field nodes are mapped to the
 * matching merged node by path before tree events fire. fireModelChanged notifies the registered
 * listeners, which include this model's ComparatorStatistics, and quick-fix events are handed to
 * ComparisonModelRepairSupport.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComparisonModel extends MessageModel implements QuickFixListener, FilterSupport, ComparatorStatisticsProvider {

    private final MergedMessageNode m_rootNode;
    private final MessageComparatorOperationsSupport m_repairSupport;
    private final DifferencesFilter m_differencesFilter = new DifferencesFilter();

    /**
     * Keyed by node path string. Lists stay cached until clearFilterCache runs, so the filtered
     * view reflects tree changes only after that call.
     */
    private final Map<String, List<MergedMessageNode>> m_filterCache = new ConcurrentHashMap<String, List<MergedMessageNode>>();

    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * not fixed.
     */
    private final Set<ComparisonModelListener> m_modelChangedListeners = new HashSet<ComparisonModelListener>();

    private final ComparatorStatistics comparatorStatistics;

    ComparisonModel(MergedMessageNode root, Project project) {
        super(root.getLeftData().getMessageFieldNode(), new ProjectTagDataStore(project));
        m_rootNode = root;
        m_repairSupport = new ComparisonModelRepairSupport(this);
        // Statistics are built from the root and then registered as a listener, so
        // fireModelChanged keeps them current.
        this.comparatorStatistics = new ComparatorStatistics(m_rootNode);

        // The stats will be updated whenever the model changes
        addComparisonModelStatusListener(comparatorStatistics);
    }

    public int getColumnCount() {
        // There is only the 'key' column
        return 1;
    }

    @Override
    public MergedMessageNode getRoot() {
        return m_rootNode;
    }

    @Override
    public void repairCommandPerformed(QuickFixEvent event) {
        m_repairSupport.doHandle(event);
    }

    @Override
    public boolean isShowingDifferences() {
        return m_differencesFilter.isEnabled();
    }

    @Override
    public void toggleShowDifferences(){
        m_differencesFilter.setEnabled(!m_differencesFilter.isEnabled());

        // All the children are new - so fire an event which indicates the structure
        // has changed from the root down.
        MergedMessageNode root = getRoot();
        // Counted after the flip, so when the filter has just been enabled these are the filtered
        // children.
        int childCount = getChildCount(root);

        int[] indices = new int[childCount];
        Object[] children = new Object[childCount];
        for (int i = 0; i < childCount; i++) {
            indices[i] = i;
            children[i] = getChild(root, i);
        }

        // Reports a structure change from the root with every current child, so views rebuild the
        // whole tree.
        fireTreeStructureChanged(this, new Object[]{root}, indices, children);
    }

    // While the differences filter is enabled, children come from the filtered cache.
    @Override
    public int getChildCount(Object parent) {
        // Only MergedMessageNode parents are filtered; any other parent falls through to the
        // unfiltered base count.
        if(m_differencesFilter.isEnabled() && parent instanceof MergedMessageNode) {
            return getChildren((MergedMessageNode) parent).size();
        }
        return super.getChildCount(parent);
    }

    @Override
    public Object getChild(Object parent, int index) {
        if(m_differencesFilter.isEnabled() && parent instanceof MergedMessageNode) {
            // An index at or beyond the filtered list size throws IndexOutOfBoundsException.
            return getChildren((MergedMessageNode) parent).get(index);
        }
        return super.getChild(parent, index);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (m_differencesFilter.isEnabled() && parent instanceof MergedMessageNode) {
            // Gives -1 for a child that the filter has hidden.
            return getChildren((MergedMessageNode) parent).indexOf(child);
        }
        return super.getIndexOfChild(parent, child);
    }

    @Override
    public ComparatorStatistics getComparatorStatistics() {
        return comparatorStatistics;
    }

    // Notify listeners that the merged node matching the provided node has changed.
    @Override
    protected void nodeChanged(MessageFieldNode node) {
        MergedMessageNode targetStemNode = null;
        if (node instanceof MergedMessageNode) {
            targetStemNode = (MergedMessageNode) node;
        } else {
            // A non-merged node is located by its identity path within the merged tree; if no
            // match is found, no event fires.
            String path = MessageProcessingUtils.getPath(node, NameProvider.IDENTITY);
            targetStemNode = MergedMessageNodeUtils.findChildOrDescendent(path, getRoot());
        }

        if (targetStemNode != null) {
            MessageFieldNode parent = targetStemNode.getParent(); // to find the path from
            // A node with no parent is treated as the root and reported with null indices and
            // children.
            if (parent == null) {
                // A node without a parent is the root.
                fireTreeNodesChanged(this, targetStemNode.getPath(), null, null);
            } else {
                Object[] children = {targetStemNode};
                int[] indices = {targetStemNode.getIndex()};
                fireTreeNodesChanged(this, parent.getPath(), indices, children);
            }
        }
    }

    @Override
    protected void nodeStructureChanged(MessageFieldNode node) {
        MergedMessageNode targetStemNode = null;
        if (node instanceof MergedMessageNode) {
            targetStemNode = (MergedMessageNode) node;
        } else {
            String path = MessageProcessingUtils.getPath(node, NameProvider.IDENTITY);
            targetStemNode = MergedMessageNodeUtils.findChildOrDescendent(path, getRoot());
        }

        if(targetStemNode != null) {
            MessageFieldNode parent = targetStemNode.getParent(); // to find the path from
            if(parent == null) {
                // A node without a parent is the root.
                fireTreeStructureChanged(this, targetStemNode.getPath(), new int[0], new Object[0]);
            } else {
                Object[] children = {targetStemNode};
                int[] indices = {targetStemNode.getIndex()};
                fireTreeStructureChanged(this, parent.getPath(), indices, children);
            }
        }
    }

    @Override
    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesRemoved(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesInserted(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeNodesChanged(source, path, childIndices, children);
    }

    @Override
    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        super.fireTreeStructureChanged(source, path, childIndices, children);
    }


    void addComparisonModelStatusListener(ComparisonModelListener listener){
        m_modelChangedListeners.add(listener);
    }

    public void fireModelChanged(ComparisonModelEvent event){
        // Each registered listener, including the statistics, receives the same event object.
        for (ComparisonModelListener listener : m_modelChangedListeners) {
            listener.modelChanged(event);
        }
    }

    /**
     * Checks to see if the supplied MergedMessageNode is within the current
     * model.
     *
     * @param mergedNode
     * @return true if the MergedMessageNode's top-most ancestor is the root of this model,
     *          false otherwise.
     */
    boolean containsMergedMessageNode(MergedMessageNode mergedNode) {
        MergedMessageNode node = mergedNode;
        MergedMessageNode parent;
        // Walks up to the top-most ancestor. The cast assumes that every ancestor is a
        // MergedMessageNode.
        while( (parent = (MergedMessageNode) node.getParent()) != null) {
            node = parent;
        }
        // Identity comparison: a node from another comparison tree with an equal structure still
        // gives false.
        if(node == getRoot()) {
            return true;
        }
        return false;
    }

    void clearFilterCache(){
        m_filterCache.clear();
    }

    private List<MergedMessageNode> getChildren(MergedMessageNode parent) {
        // On a cache hit, the stored list is returned as is, without re-applying the filter.
        List<MergedMessageNode> cachedList = m_filterCache.get(parent.getNodePath());
        if(cachedList == null){
            cachedList = new ArrayList<MergedMessageNode>();
            // Calls super so that the unfiltered children are scanned, not the filtered count from
            // the override.
            int actualCount = super.getChildCount(parent);
            for (int i = 0; i < actualCount; i++) {
                MergedMessageNode child = (MergedMessageNode) super.getChild(parent, i);
                if(m_differencesFilter.pass(child)){
                    cachedList.add(child);
                }
            }
            // Empty lists are cached too, so a parent with no passing children is not rescanned on
            // the next query.
            m_filterCache.put(parent.getNodePath(), cachedList);
            return cachedList;
        } else {
            return cachedList;
        }
    }
}
