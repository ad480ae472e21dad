/*
 * Opens field editors for run-command message fields that offer only the validate and store action
 * categories. Each editor uses the tag store, context map and base directory passed to the
 * constructor. show works on a clone of the node in an OK/Cancel dialog. Only OK copies the clone
 * back and runs the writeback callbacks, so Cancel leaves the original node unchanged. As the
 * mediator, this class accepts every field action type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JDialog;

public class RunCommandFieldEditor implements ActionTypeMediator {

    final TagDataStore m_tagDataStore;
    final ObservableMap m_contextInfo;
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

    public RunCommandFieldEditor(final TagDataStore tagDataStore, final ObservableMap contextInfo, TaggedFilePathUtils.BaseDirectory baseDirectory) {
        m_tagDataStore = tagDataStore;
        m_contextInfo = contextInfo;
        m_baseDirectory = baseDirectory;
    }

    /**
     * Every editor created here offers only VALIDATE and STORE field actions, and its type
     * mediator uses the context map given to the constructor.
     */
    public FieldEditorProvider getFieldEditorProvider(final FieldActionCategory selectedCategory) {
        return new FieldEditorProvider() {
            @Override
            public FieldEditor createFieldEditor() {
                return new DefaultFieldEditor(UserProfile.getInstance(), RunCommandFieldEditor.this.m_tagDataStore, new DefaultTypeMediator(RunCommandFieldEditor.this.m_contextInfo), RunCommandFieldEditor.this, null, null, RunCommandFieldEditor.this.m_baseDirectory,
                    new FieldActionCategory[] { FieldActionCategory.VALIDATE, FieldActionCategory.STORE });
            }
        };
    }

    public void show(final MessageFieldNode node, final Iterable<Runnable> writeback, final FieldActionCategory selectedCategory) {
        final FieldEditor editor = getFieldEditorProvider(selectedCategory).createFieldEditor();
        editor.getComponent().setBorder(RunCommandPanel.STD_BORDER);
        // The editor works on a clone, so changes made before Cancel never reach the caller's
        // node.
        final MessageFieldNode copy = node.cloneNode();
        editor.setMessageFieldNode(copy);

        JDialog dialog = new GHGenericDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), GHMessages.RunCommandFieldEditor_fieldEditor, GHGenericDialog.OK_CANCEL, true) {

            {
                getContentPane().add(editor.getComponent(), "Center");
                pack();
            }

            // Order matters. stopEditing commits any pending edit into the clone, copyOf then
            // moves the clone into the original node, the writeback callbacks run on the updated
            // node, and super.onOK runs last.
            @Override
            public void onOK() {
                editor.stopEditing();
                node.copyOf(copy);
                for (final Runnable run : writeback) {
                    run.run();
                }
                super.onOK();
            }
        };
        // The dialog is centred on screen before it is shown.
        GeneralGUIUtils.centreOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Accepts every action type; the categories given to each editor narrow the choice to validate
     * and store.
     */
    public boolean isSupportedAction(final Class<? extends FieldAction> actionType) {
        return true;
    }
}
