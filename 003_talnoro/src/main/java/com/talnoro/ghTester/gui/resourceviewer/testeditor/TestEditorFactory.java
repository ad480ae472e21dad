package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.StubEditorV1;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;

public final class TestEditorFactory {
	
	/**
	 * Private constructor: this class offers static factory methods only.
	 */
	private TestEditorFactory() {
		super();
	}
	
	/**
	 * Returns a new ResourceViewer (either a StubEditorV1 or a StubEditorV2) as ResourceViewer<?> instance for the specified stub definition. If
	 * the specified stub definition has a model (hasModel() returns true), a StubEditorV2 is created for that model.
	 * @param sd The stub definition for which the editor must be created
	 * @return The ResourceViewer<?> instance for the specified stub definition
	 */
    public static ResourceViewer<?> createStubEditor(final StubDefinition sd) {
    	if (sd == null) {
    		throw new IllegalArgumentException(GHMessages.TestEditorFactory_paramSDCannotNull1);
    	}
    	// A stub with a model gets the V2 editor, built from that model. Every other stub falls
    	// back to the V1 editor.
    	if (sd.hasModel()) {
    		return new StubEditorV2(sd.getModel());
    	}
    	// The static type StubDefinition selects the StubDefinition overload below, not the
    	// TestDefinition one.
    	return TestEditorFactory.createTestEditor(sd);
    }

    /**
	 * Returns a new StubEditorV1 as ResourceViewer<?> instance for the specified stub definition.
	 * @param sd The stub definition for which the editor must be created
	 * @return The V1 version of test viewer as ResourceViewer instance
	 */
    public static ResourceViewer<?> createTestEditor(final StubDefinition sd) {
    	// A null argument throws IllegalArgumentException, as in the other factory methods.
    	if (sd == null) {
    		throw new IllegalArgumentException(GHMessages.TestEditorFactory_paramSDCannotNull2);
    	}    
    	return new StubEditorV1(sd);
    }

    public static TestEditor<?> createTestEditor(final TestDefinition td) {
    	if (td == null) {
    		throw new IllegalArgumentException(GHMessages.TestEditorFactory_paramTDCannotNull);
    	}
    	
    	// The anonymous subclass fixes the action registry type to TEST. The editor is rooted at
    	// the test's root node.
    	TestEditor<TestDefinition> te = new TestEditor<TestDefinition>(td, td.getRoot()) {
            @Override
            public ActionDefinitionContainer getActionDefinitionRegistryType() {
                return ActionDefinitionContainer.TEST;
            }			
    	};
        
        return te;
    }

}
