/*
 * Supplies a DataSourceDefinition either directly or by looking up a resource reference in the
 * project's application model on each get call. createFromTestNode returns null unless the node's
 * resource is a DataSetReferencer with a reference carrying a resource ID. Only reference-based
 * providers report a last known resource name; the default is null.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;

public abstract class DataSourceDefinitionProvider implements Provider<DataSourceDefinition> {
    public static DataSourceDefinitionProvider create(final DataSourceDefinition definition) {
        return new DataSourceDefinitionProvider() {
            @Override
            public DataSourceDefinition get() {
                return definition;
            }
        };
    }

    public static DataSourceDefinitionProvider createFromTestNode(final TestNode node, final Project project) {
        if (node.getResource() instanceof DataSetReferencer) {
            ResourceReference ref = ((DataSetReferencer) node.getResource()).getTestDataReference();
            if (ref != null && ref.getResourceID() != null) {
                return createFromResourceReference(ref, project);
            }
        }
        return null;
    }

    public static DataSourceDefinitionProvider createFromResourceReference(final ResourceReference reference, final Project project) {
        return new DataSourceDefinitionProvider() {
            @Override
            public DataSourceDefinition get() {
                // Resolved at each call rather than once, so a referenced resource that is missing
                // or is not a DataSourceDefinition yields null.
                EditableResource resource = project.getApplicationModel().getEditableResource( reference.getResourceID());
                if (resource instanceof DataSourceDefinition) {
                    return (DataSourceDefinition) resource;
                }
                return null;
            }

            @Override
            public String getLastKnownResourceName() {
                // Gives a name to show even when get returns null.
                return reference.getLastKnownResourceName();
            }
        };
    }

    public String getLastKnownResourceName() {
        return null;
    }
}
