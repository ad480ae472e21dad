package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;

/** Changes properties of a task. */
public interface SetProperties extends Command {
	int getTaskId();

	EList<Property> getProperties();
}
