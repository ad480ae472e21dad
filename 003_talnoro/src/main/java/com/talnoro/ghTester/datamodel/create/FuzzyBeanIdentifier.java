/*
 * Builds a slash-separated identifier for a node from its own context-aware name and those of up
 * to three ancestors, root side first. The walk upward stops early at the root or at a name
 * beginning with '{'.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.utils.PairValue;

import org.apache.commons.lang.StringUtils;

class FuzzyBeanIdentifier {

    public String identify(MessageFieldNode node) {
        StringBuilder sb = new StringBuilder();
        buildFuzzyIdentifier(sb, node, 0, 3);
        // Every segment is prefixed with '/', so dropping the first character removes the leading
        // slash; for example, root a, child b and node c give "a/b/c".
        return sb.substring(1);
    }

    private void buildFuzzyIdentifier(StringBuilder sb, MessageFieldNode node, int depth, int maxDepth) {
        final PairValue<Boolean, String> name = getName(node);

        // A name starting with '{' ends the walk and becomes the first segment. Depth 3 is the
        // last level reached, so there are at most four segments.
        if (!name.getFirst() && (depth < maxDepth)) {
            // name does not start with '{'
            if (node.getParent() != null) {
                // not root
                buildFuzzyIdentifier(sb, node.getParent(), depth + 1, maxDepth);
            }
        }

        sb.append('/');
        sb.append(name.getSecond());
    }

    private PairValue<Boolean, String> getName(MessageFieldNode node) {
        final String name = new ContextAwareNameProvider().getName(node);
        return PairValue.of(StringUtils.startsWith(name, "{"), name);
    }
}
