package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.PassPathDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PassPathAction extends AbstractAction {
    private final TestEditor<?> testEditor;

    public PassPathAction( TestEditor<?> testEditor ) {
        super( GHMessages.PassPathAction_addPassPath, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/passpath.gif") ); //$NON-NLS-1$
        this.testEditor = testEditor;
        this.setEnabled( X_enable() );
    }

    /**
     * Enabled only for exactly one selected node that is not the test root. Its resource must support
     * pass paths and have none yet, and it must have no PASS_PATH_NODE child. A resource that is not
     * an ActionDefinition fails the cast below with ClassCastException.
     */
    private boolean X_enable() {
        TestNode[] nodes = testEditor.getController().getSelectedNodes();

        if( nodes.length == 1 ) {
            TestNode node = nodes[0];
            EditableResource nodeType = node.getResource();

            if( node.getType() == TestNodeFactory.TEST_ROOT ) {
                return false;
            }

            if( !( (ActionDefinition)nodeType ).supportsPassPaths() || ( (ActionDefinition)nodeType ).getPassPath() != null ) {
                return false;
            }

            // a PASS_PATH_NODE child rules out adding a pass path
            for( int i = 0; i < node.getChildCount(); ++i ) {
                TestNode child = node.getChild( i );
                if ( child.getType() == TestNodeFactory.PASS_PATH_NODE ) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TestNode[] nodes = testEditor.getController().getSelectedNodes();
        // An empty selection does nothing. With several nodes selected, only the first is used.
        if( nodes.length == 0 ) {
            return;
        }

        TestNode node = nodes[0];
        // grab its parent
        TestNode parent = node.getParent();
        // The index is taken before removal so that the node goes back into the same slot under
        // the same parent.
        int index = parent.getIndex( node );
        // remove this node at its current place
        testEditor.getController().getModel().removeNodeFromParent( node );
        // create a passPath
        PassPathDefinition pass = ((ActionDefinition)node.getResource()).getPassPathsInstance();
        // The pass path is tied to the containing test, and the test resource listens for its
        // edits. The test resource must therefore also implement EditableResourceListener.
        pass.setContainingTest( (TestDefinition)testEditor.getResource() );
        pass.addEditableResourceListener( (EditableResourceListener)testEditor.getResource() );
        pass.appendNodes( node );
        ((ActionDefinition)node.getResource()).setPassPath( pass );

        // insert the element at its new place
        testEditor.getController().getModel().insertNodeInto( node, parent, index );
        // Reveals the first child of the reinserted node. The node must have at least one child at
        // this point.
        testEditor.getController().getView().makeVisible( node.getChild( 0 ) );
    }
}
