/*
 * Import target for a message action within a test shown in a test editor. Validation adds an INFO
 * problem when the action's own editor is open. After import, it either resets the message in that
 * open action editor or refreshes the test node through the test editor's controller. The message
 * definition is looked up through ImporterUtils from the test editor and the resource.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionEditorViewer;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.lang.Visitor;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

public class TestImportTarget extends AbstractImportTarget {

    /**
     * Test editor that holds the test; used for the open-editor check, the refresh and the
     * definition lookup.
     */
    private final TestEditor<?> testEditor;

    public TestImportTarget(TestEditor<?> testEditor, TestNode testnode){
        super(testnode);
        this.testEditor = testEditor;
    }

    @Override
    public void validateImport(ProblemsModel problemsModel){
        // Keeps the base class checks; this override only adds to them.
        super.validateImport(problemsModel);
        // On top of the base checks, an action open in the test editor adds an INFO problem.
        if (testEditor.isEditorOpen((ActionDefinition)getResource())) {
            problemsModel.addProblem(new MessageImportProblem(GHMessages.TestImportTarget_cannotCopyMessageData, Problem.INFO));
        }
    }

    @Override
    public void onPostImport() {
        // The same open-editor check as validateImport chooses the path: an open action editor has
        // its message reset, otherwise the test node is refreshed.
        if (testEditor.isEditorOpen((ActionDefinition)getResource())) {
            // The visitor is applied to the MessageActionEditorViewer that ImporterUtils finds for
            // this resource in the test editor.
            ImporterUtils.visitEditorForTarget(new Visitor<MessageActionEditorViewer>() {
                @Override
                public void visit(MessageActionEditorViewer editor) {
                    editor.getActionEditor().resetMessage();
                }
            }, testEditor, getResource());
        } else{
            testEditor.getController().refresh(getTestNode());
        }
    }

    @Override
    public MessageDefinition getMessageDefinition(){
        return ImporterUtils.getMessageDefinition(testEditor, getResource());
    }


}
