/*
 * Runs the schema selection dialog for a project and reports whether a schema was applied. It
 * works either on a leaf, given a message definition, or on a message, given an array of schema
 * types. Each method creates a new dialog, shows it, and returns dialog.appliedSchema() once
 * setVisible returns. The apply-to-similar option is false unless the two-argument constructor
 * sets it.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.wizard.SchemaSelectionDialog;
import com.talnoro.schema.SchemaType;

public class DefaultSchemaWizardRunner implements ISchemaWizardRunner {
    private final Project  m_project;
    /**
     * This value is passed to every dialog. It keeps its default of false when the one-argument
     * constructor is used.
     */
    private boolean showApplyToSimilar;
    
    public DefaultSchemaWizardRunner(Project project) {
        m_project = project;
    }
    public DefaultSchemaWizardRunner(Project project, boolean showApplyToSimilar) {
		m_project = project;
		this.showApplyToSimilar = showApplyToSimilar;
    }
    
    public boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction  applyAction, 
                                         MessageTree tree, 
                                         MessageFieldNode node, 
                                         String selectedSchemaName, 
                                         String selectedType,
                                         Envelope<MessageFieldNode> definition) {
        // The leaf variant passes the message definition in the place where the message variant
        // passes schema types. The false argument is the same in both variants.
        SchemaSelectionDialog dialog = SchemaSelectionDialog.newDialog(m_project, applyAction, tree, node, definition, false, showApplyToSimilar);
        dialog.setVisible( true );
        return dialog.appliedSchema();
    }

    public boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree tree, MessageFieldNode node, String selectedSchemaName,
            String selectedType, SchemaType[] schemaTypes) {
        SchemaSelectionDialog dialog = SchemaSelectionDialog.newDialog(m_project, applyAction, tree, node, schemaTypes, false, showApplyToSimilar);
        dialog.setVisible(true);
        return dialog.appliedSchema();
    }
}
