/*
 * Contract for properties that hold a BPM domain resource reference, readable as the reference or
 * as its ID.
 */
package com.talnoro.ghTester.bpm.core;

import com.talnoro.ghTester.gui.ResourceReference;

public interface BPMPropertiesNodeReferencer
{


	public abstract void setBPMDomainResourceReference(final ResourceReference newId);

	public abstract ResourceReference getBPMDomainResourceReference();

	public abstract String getBPMDomainResourceID();
}
