/*
 * Base for import targets tied to a test node. The node supplies the editable resource. The header
 * and body proxies are both read from whatever definition the subclass returns from
 * getMessageDefinition. validateImport checks that the node's resource can take a copied message.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

abstract class AbstractImportTarget implements ImportTarget {

    private final TestNode testNode;

    AbstractImportTarget(final TestNode testNode) {
        this.testNode = testNode;
    }

    @Override
    public EditableResource getResource() {
        return testNode.getResource();
    }

    @Override
    public final MessageDefinitionProxy getHeaderProxy() {
        // Final, so a subclass changes which proxies are used only by overriding
        // getMessageDefinition.
        return getMessageDefinition().getHeaderProxy();
    }

    @Override
    public final MessageDefinitionProxy getBodyProxy() {
        return getMessageDefinition().getBodyProxy();
    }

    @Override
    public void validateImport(final ProblemsModel problems) {
        // Looked up fresh on each call through the test node, so a resource replaced on the node
        // is seen here.
        final EditableResource targetER = getResource();
        // check valid target
        if (!(targetER instanceof MessageActionDefinition)) {
            // Only records a problem and does not throw. Even at INFO severity this blocks the
            // import, because the import manager goes on only when the problem list is empty.
            problems.addProblem(new MessageImportProblem(GHMessages.AbstractImportTarget_cannotCopyMessage, Problem.INFO));
        }
    }
    
    // ------------------------------------------------------------------------
    // Package Helper Methods
    // ------------------------------------------------------------------------
    
    TestNode getTestNode() {
        return this.testNode;
    }
}
