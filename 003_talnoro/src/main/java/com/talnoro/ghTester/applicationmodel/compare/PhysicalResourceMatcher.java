/*
 * Single-method contract deciding whether an EditableResource matches a property map.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Map;

public interface PhysicalResourceMatcher {

	boolean matches(EditableResource resource, Map<String, Object> resourceProperties);
	
}
