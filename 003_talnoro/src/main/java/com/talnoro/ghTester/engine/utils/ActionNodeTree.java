/*
 * Shows a tree of Node objects in Swing, taking structure from ActionNodeTreeModel and labelling
 * each node through a nested renderer by the Action it holds.
 */
package com.talnoro.ghTester.engine.utils;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ActionNodeTree extends JTree
{
    public ActionNodeTree(final ActionNodeTreeModel model)
    {
        super(model);
        // Without this renderer, the default renderer would label each node by converting the Node
        // itself to a string.
        setCellRenderer(new ActionNodeRenderer());
    }

    /**
     * Renderer for a tree
     */
    class ActionNodeRenderer extends DefaultTreeCellRenderer
    {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf,
                int row, boolean hasFocus)
        {
            if (value instanceof Node<?>)
            {
                Node<?> n = (Node<?>)value;
                // Assumes every Node's content is an Action or null; any other content type throws
                // ClassCastException here.
                Action action = (Action)n.getContent();
                if (action != null)
                {
                    value = action.toString();
                }
                else
                {
                    // A node with no content is labelled with the fixed text Task.
                    value = "Task";
                }
            }

            return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
    }
}
