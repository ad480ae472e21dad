/*
 * Defines the stub "Send Output" reply action on top of the generic send-reply definition. It
 * shares its display type, HTML folder and resource-viewer flag with the publish variant through
 * StubSendOutputActionDefinitions. createMessageActionEditor builds a StubSendReplyEditor in one
 * step, passing it a request provider from createRequestProvider, and then loads the current
 * definition properties into it.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SendReplyActionEditor;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagFrameProvider;

public class StubSendReplyDefinition extends SendReplyActionDefintion implements StubSendOutputActionDefinition {

    public StubSendReplyDefinition(final Project project) {
        super(project);
    }

    @Override
    protected TestNode createRootNodeInstance() {
        return new StubOutTestNode(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return StubSendOutputActionDefinitions.hasResourceViewer();
    }

    @Override
    public String getDisplayType() {
        return StubSendOutputActionDefinitions.getDisplayType();
    }

    @Override
    public EditableResource create(final Project project) {
        // Builds a new definition for the given project; this instance's properties are not passed
        // on.
        return new StubSendReplyDefinition(project);
    }

    @Override
    public String getHtmlFolderName() {
        return StubSendOutputActionDefinitions.getHtmlFolderName();
    }

    @Override
    protected MessageActionEditor createMessageActionEditor(final TagFrameProvider tagFrameProvider) {
        // Stays null when the action has no containing test, so the editor gets no reference
        // resource ID.
        String referenceResourceID = null;
        if (getContainingTest() != null) {
            referenceResourceID = getContainingTest().getID();
        }
        final SendReplyActionEditor editorPanel = new StubSendReplyEditor(getProject(), getTagDataStore(), tagFrameProvider, createRequestProvider(),
                referenceResourceID, new MessageDefinitionProvider<MessageDefinition>() {
                    @Override
                    public MessageDefinition get() {
                        return createPropertiesInstance();
                    }
                }, createImportTarget());
        // Fills the new editor with this action's current properties before handing it back.
        editorPanel.setMessageDefinition(getDefinitionProperties());
        return editorPanel;
    }
}
