/*
 * Builds the Swing actions for creating new schemas. Each factory in the "Schemas" template group
 * yields at most one action, and only if it is user-creatable and its "logical.descriptor" is a
 * SchemaSourceEditableResourceDescriptor. The actions can be narrowed to a set of schema types and
 * come back sorted by descriptor name. configureAction adds an HTML tooltip and, where one can be
 * loaded, a "_new" variant of the descriptor's icon.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceEditableResourceDescriptor;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;

class SchemaLibraryActionFactory {
    private static final String PNG_EXTENSION = ".png";
    private static final String TOOLTIP_TEMPLATE = "<html><b>%1$s</b><p>%2$s<html>";

    private final Project project;

    SchemaLibraryActionFactory(Project project) {
        this.project = project;
    }

    List<NewSchemaAction> createNewSchemaActions(Set<SchemaType> schemaTypes, Envelope<MessageFieldNode> message) {
        // The TreeMap orders entries by descriptor name and treats descriptors the comparator
        // calls equal as one key, so a later factory with such a descriptor replaces the earlier
        // action.
        Map<SchemaTypeDescriptor, NewSchemaAction> actions = new TreeMap<SchemaTypeDescriptor, NewSchemaAction>(SchemaTypeDescriptor.Comparators.BY_NAME);
        Collection<EditableResourceFactory> schemaSourceDefinitionFactories = EditableResourceManagerUtils.getTemplatesOfGroup("Schemas");
        for (EditableResourceFactory factory : schemaSourceDefinitionFactories) {
            // Factories that are not user-creatable get no action at all.
            if (!factory.isUserCreatable()) {
                continue;
            }
            EditableResourceTypeDescriptor schemaSourceEditableResourceDescriptor = EditableResourceManager.getInstance()
                    .getDescriptor(factory.getType(), "logical.descriptor");
            // Descriptors of any other class are skipped silently.
            if (schemaSourceEditableResourceDescriptor instanceof SchemaSourceEditableResourceDescriptor) {
                SchemaSourceEditableResourceDescriptor descriptor = (SchemaSourceEditableResourceDescriptor) schemaSourceEditableResourceDescriptor;
                // An empty set disables the filter, so every schema type is accepted.
                if (!schemaTypes.isEmpty() && !schemaTypes.contains(descriptor.getSchemaType())) {
                    continue;
                }

                NewSchemaAction action = configureAction(new NewSchemaAction(descriptor, factory, project, message), schemaSourceEditableResourceDescriptor);
                actions.put(descriptor.getDescriptor(), action);
            }
        }
        // The values are copied out in the map's name order.
        return new ArrayList<NewSchemaAction>(actions.values());
    }

    private NewSchemaAction configureAction(NewSchemaAction action, EditableResourceTypeDescriptor descriptor) {
        // For display type "T" and description "D", the tooltip becomes
        // "<html><b>T</b><p>D<html>".
        action.putValue(NewSchemaAction.SHORT_DESCRIPTION, String.format(TOOLTIP_TEMPLATE, descriptor.getDisplayType(), descriptor.getDisplayDescription()));
        String iconURL = descriptor.getIconURL();
        if (iconURL != null) {
            // The check is case-sensitive, and replace rewrites every ".png", so "icons/a.png"
            // becomes "icons/a_new.png".
            if (iconURL.contains(PNG_EXTENSION)) {
                iconURL = iconURL.replace(PNG_EXTENSION, "_new" + PNG_EXTENSION); //$NON-NLS-1$
            }
            ImageIcon icon = GeneralGUIUtils.getIcon(iconURL);
            // If the icon cannot be loaded, the action is left without a small icon rather than
            // failing.
            if (icon != null) {
                action.putValue(NewSchemaAction.SMALL_ICON, icon);
            }
        }
        return action;
    }
}
