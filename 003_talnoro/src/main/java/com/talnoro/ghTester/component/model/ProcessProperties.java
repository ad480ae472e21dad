/*
 * Read-only view of a process's test template, procedure and domain references.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.ResourceReference;

public interface ProcessProperties {

	ResourceReference getTestTemplate();
	String getProcedure();
	ResourceReference getDomain();
	
	
}
