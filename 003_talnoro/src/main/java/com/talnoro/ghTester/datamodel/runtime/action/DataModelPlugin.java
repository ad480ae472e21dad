/*
 * Registers the data model action with the plugin framework as a single extension on the test
 * action template extension point, keyed by the definition's TEMPLATE_TYPE. getInstance is asked
 * for that id and wraps a new definition in a TestActionTemplatePlugin.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.tests.actions.extensions.TestActionTemplatePlugin;

import java.util.Arrays;

public class DataModelPlugin extends A3Plugin {
    private final String DESCRIPTION = GHMessages.DataModelPlugin_ritDataModelPlugin;

    private final A3Extension[] m_extensions = new A3Extension[] {
        new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, DataModelActionDefinition.TEMPLATE_TYPE)
    };

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(final String extensionID) {
        if (extensionID.equals(DataModelActionDefinition.TEMPLATE_TYPE)) {
            // The template definition is created with a null project; callers use it to create
            // project-bound definitions.
            return new TestActionTemplatePlugin(new DataModelActionDefinition(null));
        }

        // Any id other than TEMPLATE_TYPE yields null.
        return null;
    }
}
