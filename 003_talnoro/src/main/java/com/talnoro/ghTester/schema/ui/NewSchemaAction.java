/*
 * Menu action that creates a new schema source resource of one schema type and adds it to the
 * project's application model. Its label and icon come from the type descriptor, and its category
 * is used to group it in menus. When run, it opens resource creation owned by the event source's
 * window, seeding the input with the message if there is one. It then files the result under the
 * default application root for its type.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceEditableResourceDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.eclipse.core.runtime.IAdaptable;

public class NewSchemaAction extends AbstractAction {

    private final EditableResourceFactory resourceFactory;
    private final Project project;
    private final String category;
    private final Envelope<MessageFieldNode> message;
    private static final String DEFAULT_NAME = "default"; //$NON-NLS-1$

    NewSchemaAction(SchemaSourceEditableResourceDescriptor descriptor, EditableResourceFactory resourceFactory, Project project, Envelope<MessageFieldNode> message) {
        super(descriptor.getSchemaType().getDisplayName(), GeneralGUIUtils.getIcon(descriptor.getIconURL()));

        this.category = descriptor.getDescriptor().getCategory();
        this.resourceFactory = resourceFactory;
        this.project = project;
        this.message = message;
        setEnabled(true);
    }

    public String getSchemaCategory() {
        return category;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // c stays null when the event source is not an AWT component, and that null is what
        // getWindowForParent receives.
        Component c = null;
        if (e.getSource() instanceof Component) {
            c = (Component) e.getSource();
        }
        EditableResource resource = ResourceViewerUtils.createResource(project, resourceFactory.getType(), "logical.descriptor") //$NON-NLS-1$
            .withOwner(GeneralGUIUtils.getWindowForParent(c))
            .withInput(new Function<IAdaptable, IAdaptable>() {
                public IAdaptable apply(IAdaptable from) {
                    // With a message, the input is replaced by an adapter that returns the message
                    // for Envelope requests and null for every other type; without one the
                    // original input passes through.
                    if (message != null) {
                        return new IAdaptable() {
                            public Object getAdapter(Class adapter) {
                                if (Envelope.class.equals(adapter)) {
                                    return message;
                                }

                                return null;
                            };
                        };
                    }

                    return from;
                }
            })
            .build();
        // A null build result adds nothing to the model.
        if (resource == null) {
            return;
        }

        try {
            String rootname = ApplicationModelManager.getInstance().getDefaultApplicationRootIdForType(resource);
            project.getApplicationModel().addItem(rootname, getName(resource), resource);
        } catch (ApplicationModelException e1) {
            Logger.getLogger(NewSchemaAction.class.getName()).info(e1.getMessage());
        }
    }

    /**
     * Returns "default" when the display description is null; any other value, including an empty
     * one, is returned as is.
     */
    public static String getName(EditableResource res) {
        String name = EditableResourceUtils.getDisplayDescription(res);
        if (name == null) {
            return DEFAULT_NAME;
        }
        return name;
    }

}
