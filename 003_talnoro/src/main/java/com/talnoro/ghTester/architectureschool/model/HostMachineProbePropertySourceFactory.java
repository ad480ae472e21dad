/*
 * Factory that wraps the given physical resource in a new host machine probe property source on
 * each call. Nothing is cached, so two calls never share a source.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class HostMachineProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

	@Override
	public ProbePropertySource createProbePropertySource(EditableResource physicalResource) {
		return new HostMachineProbePropertySource(physicalResource);
	}
}
