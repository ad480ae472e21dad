/*
 * Adds an "add to data model" popup to a schema preview JTree. customizer lets several unrelated
 * rows be selected and shows the popup on the popup trigger when the selection is not empty.
 * Choosing the item launches AddToDataModelWizard with two inputs: each selected node as its
 * root-first name path plus an is-message flag, and the target namespace of the first selected
 * node. The project given to the constructor is passed through to the wizard.
 */
package com.talnoro.ghTester.datamodel.addschema.ui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.addschema.ui.wizard.AddToDataModelWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.QNodeFactory;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.schema.gui.roots.ISchemaRootPreviewCustomizer;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.resources.IProject;

public class AddToDataModelPreviewCustomizer implements ISchemaRootPreviewCustomizer {

    private final IProject m_project;

    public AddToDataModelPreviewCustomizer(final IProject project) {
        m_project = project;
    }

    @Override
    public void customizer(final JTree tree) {
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addMouseListener(new PopupAdapter() {

            @Override
            protected void popupPressed(final MouseEvent e) {
                // fixSelection runs before the emptiness check, so the check sees the selection as
                // fixSelection leaves it.
                fixSelection(e, tree);
                if (!getSelectionPaths(tree).isEmpty()) {
                    final JPopupMenu popup = new JPopupMenu();
                    popup.add(X_makeAddToDataModelAction(tree, m_project));
                    popup.show(tree, e.getX(), e.getY());
                }
            }
        });
    }

    private static AbstractAction X_makeAddToDataModelAction(final JTree tree, final IProject project) {
        return new AbstractAction(GHMessages.AddToDataModelPreviewCustomizer_addToDataModel) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The selection is read when the menu item fires, not when the popup opened.
                // X_targetNamespace indexes the first path, so it needs a selection that is not
                // empty.
                AddToDataModelWizard.launch(tree, project, X_transformToPaths(tree.getSelectionPaths()), X_targetNamespace(tree));
            }
        };
    }

    private static List<PairValue<List<String>, Boolean>> X_transformToPaths(final TreePath[] selectionPaths) {
        // Keeps the order of the selection array; each entry pairs a node's name path with its
        // isMessage flag.
        final List<PairValue<List<String>, Boolean>> paths = new ArrayList<PairValue<List<String>, Boolean>>(selectionPaths.length);
        for (final TreePath path : selectionPaths) {
            final MessageFieldNode node = X_asNode(path);

            paths.add(PairValue.of(X_pathNames(node), node.isMessage()));
        }

        return paths;
    }

    private static String X_targetNamespace(final JTree tree) {
        // Only the first selected node decides the namespace, even when several nodes are
        // selected.
        final MessageFieldNode node = X_asNode(tree.getSelectionPaths()[0]);

        return RuleCacheRegistry.getInstance().getTargetNamespace(node);
    }

    private static List<String> X_pathNames(MessageFieldNode node) {
        final LinkedList<String> pathNames = new LinkedList<String>();
        // Walks up to the root, prepending each name, so root > order > item yields [root, order,
        // item].
        for (; node != null; node = node.getParent()) {
            pathNames.addFirst(QNodeFactory.getQNameFromSchema(node));
        }

        return pathNames;
    }

    private static MessageFieldNode X_asNode(final TreePath path) {
        // Assumes every tree node is a MessageFieldNode; any other node type fails with a
        // ClassCastException.
        return (MessageFieldNode) path.getLastPathComponent();
    }
}
