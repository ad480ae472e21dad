/*
 * Defines the stub "Send Output" publish action by reusing the generic publish action definition
 * and swapping in stub-specific parts. The display type, HTML folder and resource-viewer flag come
 * from the shared StubSendOutputActionDefinitions helpers, so this class and the reply variant
 * report the same values. createMessageActionEditor builds a StubPublishEditor through
 * createPublshMessageActionEditor and then loads the current definition properties into it.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.PublishMessageActionEditor;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagFrameProvider;

public class StubPublishDefinition extends PublishActionDefinition implements StubSendOutputActionDefinition {
    public StubPublishDefinition(final Project project) {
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
        // Builds a new definition for the given project. Only the project is passed to it, so none
        // of this instance's properties carry over.
        return new StubPublishDefinition(project);
    }

    @Override
    public String getHtmlFolderName() {
        return StubSendOutputActionDefinitions.getHtmlFolderName();
    }

    @Override
    protected PublishMessageActionEditor createPublshMessageActionEditor(final TagFrameProvider frameProvider) {
        // Stays null when the action has no containing test, so the editor gets no reference
        // resource ID.
        String referenceResourceID = null;
        if (getContainingTest() != null) {
            referenceResourceID = getContainingTest().getID();
        }
        return new StubPublishEditor(
                getProject(), getTagDataStore(), frameProvider, referenceResourceID, new MessageDefinitionProvider<MessageDefinition>() {
                    @Override
                    public MessageDefinition get() {
                        return createPropertiesInstance();
                    }
                }, createImportTarget());
    }

    @Override
    protected MessageActionEditor createMessageActionEditor(final TagFrameProvider tagFrameProvider) {
        final PublishMessageActionEditor editorPanel = createPublshMessageActionEditor(tagFrameProvider);
        // Loads this action's current definition properties into the editor built above before it
        // is returned.
        editorPanel.setMessageDefinition(getDefinitionProperties());
        return editorPanel;
    }

}
