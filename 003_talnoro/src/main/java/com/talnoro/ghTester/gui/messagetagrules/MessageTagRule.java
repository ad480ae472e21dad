/*
 * Extracts a single field value from a message envelope by following a slash-separated path, so
 * that a tag can be filled from that value. The rule works on an expanded clone of the header or
 * body, so formatted content is broken into child fields the path can step into. It then walks one
 * path element per level using name matching with an optional zero-based occurrence index, and
 * returns null as soon as a step finds no child.
 */
package com.talnoro.ghTester.gui.messagetagrules;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageTagRule {

    private final String m_tagName;
    private final String m_path;

    public MessageTagRule(String tagName, String path) {
        m_tagName = tagName;
        m_path = path;
    }

    public String process(Envelope<MessageFieldNode> node) {
        return process(node, false);
    }

    /**
     * The first path element chooses the root: "HEADER" or "BODY" selects that part and the field
     * names start at index 1. Any other first element means the body. For "/a/b" the split gives
     * ["", "a", "b"], so the fields start at 1; for "a/b" they start at 0. With useToString false,
     * a found node whose value is null comes back as the string "null", not as null.
     */
    public String process(Envelope<MessageFieldNode> node, boolean useToString) {
        int firstFieldIndex = 1;
        String[] pathElements = m_path.split("/");
        MessageFieldNode currentNode = null;
        if (pathElements[0].equals("HEADER")) {
            currentNode = node.getHeader();
        } else if (pathElements[0].equals("BODY")) {
            currentNode = node.getBody();
        } else {
            currentNode = node.getBody();
            if (!m_path.startsWith("/")) {
                firstFieldIndex = 0;
            }
        }
        // Expansion runs on the result of cloneNode and not on the envelope's own node.
        currentNode = currentNode.cloneNode();
        expandAll(currentNode);
        int i = firstFieldIndex;
        // Every element except the last is an intermediate node; for "BODY/a/b" this steps into
        // "a" and leaves "b" for the final lookup below.
        while (currentNode != null && i < pathElements.length - 1) {
            currentNode = getNamedFieldNode(pathElements[i], currentNode);
            ++i;
        }

        if (currentNode != null) {
            currentNode = getNamedFieldNode(pathElements[pathElements.length - 1], currentNode);
            if (currentNode != null) {
                if (useToString) {
                    return currentNode.toString();
                }
                return String.valueOf(currentNode.getValue());
            }
        }
        return null;
    }

    public String getTagName() {
        return m_tagName;
    }

    public String getPath() {
        return m_path;
    }

    /**
     * The walk is depth-first. Each node's children are read only after the node itself has been
     * expanded, so fields created by the expansion are expanded too. The expander for a node comes
     * from the formatter recognised for its content and runs with properties created from a null
     * first argument.
     */
    private void expandAll (MessageFieldNode currentNode) {
        if (NodeFormatterUtils.canSetNodeFormatter(currentNode)) {
            // expand formatted content so that the path can reach nested fields
            String formatterId = NodeFormatterManager.getInstance().getNodeFormatterIDForContent (currentNode);
            if (formatterId != null) {
                String expanderId = NodeFormatterManager.getInstance().getFieldExpanderID(formatterId);
                FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties(null, expanderId);
                FieldExpanderUtils.expandField(expanderId, props, currentNode, new ExpandSettings (true), true);
            }
        }
        Iterator<MessageFieldNode> i = currentNode.getChildren().iterator();
        while (i.hasNext()) {
            expandAll (i.next());
        }
    }

    /**
     * Returns the matching direct child of node, or null. A trailing "[n]" selects the n-th
     * same-named child counting from 0; for "x[2]" the first "x" records 0, the second reaches 1,
     * and the third reaches 2 and is returned. "x", "x[0]" and a non-numeric index such as "x[]"
     * all return the first "x". A negative index never matches. The name "{}" stands for a child
     * with an empty name.
     */
    private MessageFieldNode getNamedFieldNode(String name, MessageFieldNode node) {
        Map<String, Integer> indexCountMap = null;
        int lookingForIndex = 0;
        if (name.endsWith("]")) {
            try {
                int lastOpenBracket = name.lastIndexOf("[");
                if (lastOpenBracket != -1 && (lastOpenBracket < name.length() - 1)) {
                    String index = name.substring(lastOpenBracket + 1, name.length() - 1).trim();
                    // The name is stripped before parseInt, so if the index fails to parse, the
                    // lookup still uses the bare name with no index.
                    name = name.substring(0, lastOpenBracket);
                    lookingForIndex = Integer.parseInt(index);
                    indexCountMap = new HashMap<String, Integer>();
                }
            } catch (NumberFormatException nfe) {
            }
        }
        if (name.equals("{}")) {
        	name = "";
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            MessageFieldNode mfn = node.getChild(i);
            if (mfn.getName().equals(name)) {
                if (indexCountMap == null || lookingForIndex == 0) {
                    return mfn;
                } else {
                    Integer cIndex = indexCountMap.get(mfn.getName());
                    if (cIndex != null) {
                        int newIndex = cIndex.intValue() + 1;
                        if (newIndex == lookingForIndex) {
                            return mfn;
                        }
                        indexCountMap.put(mfn.getName(), newIndex);
                    } else {
                        indexCountMap.put(mfn.getName(), 0);
                    }
                }
            }
        }
        return null;
    }
}
