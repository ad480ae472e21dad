/*
 * Chooses the editor for a field action by its numeric action type and casts the action to the
 * matching class; only the data-source editor needs the project held here.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.FixedValueSubstitutionFieldAction;
import com.talnoro.ghTester.project.core.Project;

public class FielActionEditorFactory {

    private final Project m_project;

    /**
     * The project may be null here, but creating a data-source editor then throws
     * IllegalArgumentException.
     */
    public FielActionEditorFactory(Project project) {
        m_project = project;
    }

    public FieldActionEditor create(FieldAction fa) {
        switch (fa.getActionType()) {
        case 202:
            return new AutoValueCreationEditor((AutoValueCreationFieldAction) fa);

        case 200:
            return new FixedValueSubstitutionEditor((FixedValueSubstitutionFieldAction) fa);

        case 201:
            return new DataSourceSubstitutionEditor((DataSourceSubstitutionFieldAction) fa, m_project);

        }

        // Any other type gets no editor, so callers must handle null.
        return null;
    }

}
