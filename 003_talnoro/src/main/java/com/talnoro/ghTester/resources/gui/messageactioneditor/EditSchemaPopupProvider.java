package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.ghTester.project.core.Project;

/**
 * A {@link SchemaPopupMenuProvider} to use with an editor panel to apply a schema.
 * 
 */
public class EditSchemaPopupProvider extends AbstractSchemaPopupProvider {
    /**
     * Creates {@link DefaultSchemaWizardRunner} and other instances of 
     * {@link SchemaPopupMenuProvider} as per the request.
     * @param project the project.
     */
    public EditSchemaPopupProvider(Project project) {
        // The editing context defaults to MessageEditingContext.NONE. Use the two-argument form
        // when canApplySchema should consult a fixed message schema.
        super(project);
    }
    
    /**
     * Creates {@link DefaultSchemaWizardRunner} and other instances of 
     * {@link SchemaPopupMenuProvider} as per the request.
     * @param project the project.
     * @param editingContext representation of the current message being edited.
     */
    public EditSchemaPopupProvider(Project project, MessageEditingContext editingContext) {
        super(project, editingContext);
    }
}
