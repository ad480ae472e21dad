/*
 * Builds a ProbePropertySource over one EditableResource; ProbeManager keeps one such factory per
 * physical resource type.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourceProbePropertySourceFactory {
	ProbePropertySource createProbePropertySource(EditableResource editableResource);
}
