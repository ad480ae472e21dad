/*
 * Lists the supported contents commands and gets or sets which one is selected.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.ghTester.component.model.testgeneration.IContentsCommand;

import java.util.List;

interface IContentsValueType {
	List<IContentsCommand> getSupportedTypes();
	IContentsCommand getSelectedType();
	void setSelectedType(IContentsCommand command);
}
