/*
 * Probe property source for a host machine resource that exposes no properties. It hands the
 * resource to the adaptor base, returns a new empty list of names and answers null for any name
 * asked.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.ArrayList;

public class HostMachineProbePropertySource extends EditableResourceProbePropertySourceAdaptor {
	
	public HostMachineProbePropertySource(EditableResource physicalResource) {
		super(physicalResource);
	}
	
	@Override
	public Iterable<String> getProperties() {
		return new ArrayList<String>();
	}

	@Override
	public String getPropertyValue(String propertyName) {
		return null;
	}
}
