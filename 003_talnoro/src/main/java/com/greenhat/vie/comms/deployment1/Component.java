package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;

/** A component of a project, with its child components. */
public interface Component extends Stubable {
	void setName(String value);

	void setUuid(String value);

	EList<Component> getChildren();
}
