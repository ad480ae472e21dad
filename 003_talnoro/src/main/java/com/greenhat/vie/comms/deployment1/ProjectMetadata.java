/*
 * Links one ProjectDetails and one Domain, each with a getter and setter, to a list of Component
 * objects.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** What a project publishes to a domain. */
public interface ProjectMetadata extends EObject {
	ProjectDetails getProjectDetails();

	void setProjectDetails(ProjectDetails value);

	Domain getDomain();

	void setDomain(Domain value);

	EList<Component> getComponents();
}
