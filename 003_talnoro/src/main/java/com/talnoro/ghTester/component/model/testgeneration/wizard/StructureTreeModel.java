package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.PathNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Column 0 is the tree node, column 1 the schema min-max, and column 2 the user's occurrence text.
 * Values are keyed by node display path, not stored on nodes.
 */
class StructureTreeModel extends AbstractMEPTreeModel {
    /**
     * Both maps hold entries only for non-root message nodes. m_nodes stays package-visible for
     * the panel's checkbox listener.
     */
    private final Map<String, String> m_valueMappings = new HashMap<>();
    final Map<String, MessageFieldNode> m_nodes = new HashMap<>();

    /**
     * Construct a model.
     */
    public StructureTreeModel(final MessageFieldNode root, boolean _includeOptionalFields) {
        super(root);
        X_prePopulateDefaultOccurences(root, _includeOptionalFields);
    }

    @Override
    public Class getColumnClass(final int column) {
        switch (column) {
            // Every column other than 1 and 2 reports TreeTableModel, which makes column 0 render
            // as the tree.
            case 1: return String. class;
            case 2: return String.class;
        }

        return TreeTableModel.class;
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
            case 1: return GHMessages.StructureTreeModel_minMax;
            case 2: return GHMessages.StructureTreeModel_occurrences;
        }
        return GHMessages.StructureTreeModel_message;
    }

    @Override
    public Object getValueAt(final Object node, final int column) {
        final MessageFieldNode messageNode = (MessageFieldNode)node;

        switch (column) {
            case 1:
                if (messageNode.isMessage() && !MessageFieldNodes.isRoot(messageNode)) {
                    // Root and non-message nodes return null, so their cells are blank.
                    return X_calculateOccurencesFromSchema(messageNode);
                }
                return null;
            case 2:
                if (messageNode.isMessage() && !MessageFieldNodes.isRoot(messageNode)) {
                    final String nodePath = MessageFieldNodePath.getDisplayPath((PathNode) messageNode);
                    return m_valueMappings.get(nodePath);
                }
                return null;
        }
        return node;
    }

    @Override
    public void setValueAt(final Object aValue, final Object node, final int column) {
        if (column == 2) {
            // Stored by display path. aValue must be a String or the cast fails.
            m_valueMappings.put(MessageFieldNodePath.getDisplayPath((PathNode) (MessageFieldNode)node), (String)aValue);
            return;
        }

        super.setValueAt(aValue, node, column);
    }

    /* (non-Javadoc)
     * @see com.talnoro.utils.genericGUI.jtreetable.TreeTableModel#isCellEditable(java.lang.Object, int)
     */
    @Override
    public boolean isCellEditable(final Object node, final int column) {

    	// Editable exactly where getValueAt returns an occurrence value.
    	if (column == 2) {
            final MessageFieldNode messageNode = (MessageFieldNode)node;
            if (messageNode.isMessage() && !MessageFieldNodes.isRoot(messageNode)) {
            	return true;
            }
            return false;

    	}

        return super.isCellEditable(node, column);
    }

    /**
     * Generate a mapping of node names to occurrence lists. The occurrence list is
     * a simple list of integers that describe the number of times that the
     * structure between any two entities (inclusive) should occur in the
     * final generated tests. Only included paths with a non-empty value
     * are returned.
     *
     * @return Map of String to List entries. Each String entry is a node's display path. This can be
     * used to iterate through the nodes.
     */
    public Map<String, List<Integer>> getOccurenceMappings() {
        final Map<String, List<Integer>> intMappings = new HashMap<>();

        for (final String path : getIncludedPaths(m_nodes)) {
            final List<Integer> value = X_generateIntValuesFromString(m_valueMappings.get(path));

            // Null or blank entries are dropped, so a path may be missing from the result.
            if (value != null) {
                intMappings.put(path, value);
            }
        }

        return intMappings;
    }

    /**
     * Generate a mapping of node names to usage. Usage is a simple boolean value
     * telling whether a node is used. This map is sorted by its keys, and all
     * paths below an unused node are marked unused as well.
     *
     * @return Map of String to Boolean entries. Each String entry is a node's display path. This can be
     * used to iterate through the nodes.
     */
    public Map<String, Boolean> getUsageMap() {
        final Map<String, Boolean> inUse = new LinkedHashMap<>();
        final List<String> sortedPaths = getIncludedPaths(m_nodes);

        // Sorting places a path before the paths that extend it, which lets the inner loop sweep
        // its descendants.
        Collections.sort(sortedPaths);
        for (int i = 0; i < sortedPaths.size(); i++) {
            final String path = sortedPaths.get(i);
            final List<Integer> value = getOccurenceMappings().get(path);
            boolean use = true;

            /*
             * No values or the only value is '0' imply this node is not used.
             */
            if (value == null || value.size() == 0 || (value.size() == 1 && value.get(0) == 0)) {
                use = false;
            }

            inUse.put(path, use);

            if (!use) {
                // Do not allow further messages in this structure.
                for (i += 1; i < sortedPaths.size(); i++) {
                    final String newPath = sortedPaths.get(i);
                    // The "/" stops "a/b" from claiming a sibling such as "a/bc".
                    if (!newPath.startsWith(path + "/")) {
                        // Steps back so the outer loop's i++ lands on this non-descendant path.
                        i--;
                        break;
                    }

                    // Descendants are marked unused even if their own value is non-zero, and the
                    // outer loop skips them.
                    inUse.put(newPath, false);
                }
            }
        }

        return inUse;
    }

    private void X_prePopulateDefaultOccurences(final MessageFieldNode node, boolean _includeOptionalFields) {
        // Recursion only enters message nodes. The root is not recorded, but its message children
        // are.
        if (node.isMessage()) {
            if (!MessageFieldNodes.isRoot(node)) {
                final String displayPath = MessageFieldNodePath.getDisplayPath((PathNode) node);
                // Optional nodes default to 1 when optional fields are included: minOccurs 0 gives
                // "1", while minOccurs 2 stays "2".
                int minOccurs = node. getAssocDef().getMinOccurs();
                if(minOccurs == 0 && _includeOptionalFields) {
                	minOccurs++;
                }
                
                m_valueMappings.put(displayPath, Integer.toString(minOccurs));
                // A repeated display path overwrites the earlier node and value.
                m_nodes.put(displayPath, node);
            }

            for (final MessageFieldNode child : node.getChildren()) {
                X_prePopulateDefaultOccurences(child, _includeOptionalFields);
            }
        }
    }

    /**
     * Generate a List of Integer value from a string. The string is expected to contain
     * either single values or ranges. For example: 1,2,5-10,12,17,999-1001
     *
     * @param _string the string that contains the message range.
     *
     * @return the non-null list of entries (Integer) if the string is not empty.
     *         Returns null if the string is null or empty.
     */
    private List<Integer> X_generateIntValuesFromString(final String _string) {
        List<Integer> values = null;

        // Null or blank input returns null.
        if (_string != null && !_string.trim().equals("")) {
            final NumericSet list = new NumericSet(_string);

            values = new ArrayList<>();
            for (final Object object : list) {
                // NumericSet yields Long values, which are narrowed to int.
                final Long longVal = (Long)object;
                values.add(new Integer(longVal.intValue()));
            }

            return values;
        }

        return values;
    }

    private String X_calculateOccurencesFromSchema(final MessageFieldNode node) {
        final AssocDef assocDef = node.getAssocDef();
        final int min = assocDef.getMinOccurs();
        String max = Integer.toString(assocDef.getMaxOccurs());

        // -1 stands for an unbounded maximum, giving e.g. "0 - *". A bounded maximum gives e.g. "1
        // - 5".
        if (max.equals("-1")) {
            max = "*";
        }

        return new StringBuilder().append(min).append(" - ").append(max).toString();
    }
}
