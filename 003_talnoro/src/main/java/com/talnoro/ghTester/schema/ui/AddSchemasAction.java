/*
 * Wraps a schema file selector, limited to the given schema types, in a push-button action that
 * opens the schema chooser, and lets callers add files directly without the chooser.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

class AddSchemasAction extends Action {

    private static final String ID = "com.talnoro.ghTester.schema.ui.addschemasaction";

    private static final String ICON_PATH = "com/talnoro/ghTester/schema/books_new.png";

    private final SchemaFileSelector m_controller;

    public AddSchemasAction(Component parent, Project project, Collection<SchemaType> schemaSourceTypes) {
        m_controller = new SchemaFileSelector(parent, project, schemaSourceTypes);

        setId(ID);
        setText(GHMessages.AddSchemasAction_addSchema);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(ICON_PATH).getImage()));
        setStyle(AS_PUSH_BUTTON);
        setToolTipText(GHMessages.AddSchemasAction_selectASchemaFile);

        setEnabled(true);
        setGuideAccessibleName("addschema"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // run has no event to pass, so it hands null to runWithEvent; both paths end in the same
        // chooser call.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        m_controller.askForSchema();
    }

    /**
     * Adds the given files through the same selector without showing the chooser and returns the
     * resulting definitions.
     */
    public SchemaSourceDefinition[] addSchemas(File[] files) {
        return m_controller.addSchemas(files);
    }
}
