/*
 * Supplies a TestDataDefinition on demand, either as a fixed instance or by looking it up again by
 * resource ID in the project's application model on each get call. createFromTestNode uses the
 * lookup variant only when the node's resource is a DataSetReferencer whose reference and ID are
 * both non-null, and otherwise returns null. Only the lookup variant reports a last known resource
 * name; the base class and the fixed variant return null.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.TestDataDefinition;
import com.talnoro.lang.Provider;

public abstract class TestDataDefinitionProvider implements Provider<TestDataDefinition>{

    static public TestDataDefinitionProvider create(final TestDataDefinition s) {
        return new TestDataDefinitionProvider() {
            @Override
            public TestDataDefinition get() {
                return s;
            }
        };
    }
    
    static public TestDataDefinitionProvider createFromTestNode(TestNode testNode, final Project project) {
        if (testNode.getResource() instanceof DataSetReferencer) {
            final ResourceReference reference = ((DataSetReferencer)testNode.getResource()).getTestDataReference();
            if (reference != null && reference.getResourceID() != null) {
                return createFromResourceReference(reference, project);
            }
        }
        
        return null;
    }

    static public TestDataDefinitionProvider createFromResourceReference(final ResourceReference reference, final Project project) {
        return new TestDataDefinitionProvider() {
            @Override
            public TestDataDefinition get() {
                // The lookup runs on every call, so a resource replaced after creation is picked
                // up; anything that is not a TestDataDefinition, including null, gives null.
                EditableResource resource = project.getApplicationModel().getEditableResource(reference.getResourceID());
                if (resource instanceof TestDataDefinition) {
                    return (TestDataDefinition) resource;
                }

                return null;
            }

            @Override
            public String getLastKnownResourceName() {
                return reference.getLastKnownResourceName();
            }
        };
    }

    public String getLastKnownResourceName() {
        return null;
    }

}
