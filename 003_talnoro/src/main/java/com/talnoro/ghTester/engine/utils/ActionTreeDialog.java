package com.talnoro.ghTester.engine.utils;

import com.talnoro.ghTester.engine.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Shows the compiled action tree of a test, when the run asks to see it.
 */
public class ActionTreeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public ActionTreeDialog(Frame owner, Node<?> root) {
        super(owner, "Compiled action tree"); //$NON-NLS-1$
        ActionNodeTree tree = new ActionNodeTree(new ActionNodeTreeModel(root));
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        setSize(new Dimension(500, 600));
        setLocationRelativeTo(owner);
    }
}
