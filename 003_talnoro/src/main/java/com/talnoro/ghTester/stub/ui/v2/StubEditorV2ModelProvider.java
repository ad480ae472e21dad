/*
 * Defines what a stub editor host supplies: whether a model exists, the model, whether it runs as
 * a virtual app, and virtual stub definitions.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.StubDefinition;

import java.util.List;

public interface StubEditorV2ModelProvider {

	boolean hasModel();

	StubEditorV2Model getModel();

	boolean isExecutedAsVirtualApp();

	List<StubDefinition> createVirtualStubDefinitions();

}
