/*
 * Exposes a start command's string fields and its own lists of properties, behaviour parameters
 * and deployment-model events; this interface only reads them.
 */
package com.greenhat.vie.comms1.agent;

import com.greenhat.vie.comms.deployment1.Event;
import org.eclipse.emf.common.util.EList;

/** Starts a resource as a task. */
public interface StartTask extends Command {
	String getUuid();

	String getEnvironmentName();

	String getGroup();

	String getTaskInstanceId();

	String getSecurityToken();

	EList<Property> getProperties();

	EList<BehaviourParameter> getBehaviourParameters();

	EList<Event> getEvents();
}
