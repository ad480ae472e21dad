/*
 * Import target for a message action inside a stub, which looks for that action's editor within
 * the stub's editor on the active workbench page. When the action is open in a message action
 * editor, post-import resets that editor's message and the message definition is read from it.
 * Otherwise post-import does nothing and the definition comes from the stored
 * MessageActionDefinition.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageActionEditorViewer;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;

public final class StubEditorV2ImportTarget extends AbstractImportTarget {

    /**
     * The stub whose editor is searched for; the action being imported into is the base class
     * resource.
     */
    private final StubDefinition stub;

    public StubEditorV2ImportTarget(StubDefinition stub, TestNode testNode) {
        super(testNode);
        this.stub = stub;
    }

    @Override
    public void onPostImport() {
        ActionEditor<?> actionEditor = getActionEditor();
        // When the stub editor or the action editor is not open, getActionEditor returns null, the
        // instanceof test fails and nothing is reset.
        if(actionEditor instanceof MessageActionEditorViewer){
            ((MessageActionEditorViewer)actionEditor).getActionEditor().resetMessage();
        }
    }

    @Override
    public MessageDefinition getMessageDefinition(){
        ActionEditor<?> actionEditor = getActionEditor();
        // The open editor's definition takes priority; the fallback cast requires the resource to
        // be a MessageActionDefinition.
        if(actionEditor instanceof MessageActionEditorViewer){
            return ((MessageActionEditorViewer)actionEditor).getActionEditor().getMessageDefinition();
        }
        return ((MessageActionDefinition)getResource()).getDefinitionProperties();
    }

    /**
     * Returns null when the stub editor is not open or the action is not open in it; both callers
     * test the result with instanceof, which is false for null.
     */
    private ActionEditor<?> getActionEditor(){
        StubEditorV2 stubEditor = getStubEditor();
        if(stubEditor != null && stubEditor.isEditorOpen((ActionDefinition)getResource())){
            return stubEditor.getOpenEditor(getResource().getID());
        }
        return null;
    }

    private StubEditorV2 getStubEditor(){
        IWorkbenchPage workBenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        // The stub's editor is found by building an editor input for the stub and asking the page
        // for a matching editor; the cast assumes any match is a ResourceEditorPart.
        ResourceEditorPart activeEditor = (ResourceEditorPart)workBenchPage.findEditor(new EditableResourceEditorInput(stub));
        if (activeEditor != null) {
            ResourceViewer<?> viewer = activeEditor.getResourceViewer();
            // Only a StubEditorV2 viewer counts; any other viewer yields null.
            if (viewer instanceof StubEditorV2) {
                return (StubEditorV2) viewer;
            }
        }
        return null;
    }
}
