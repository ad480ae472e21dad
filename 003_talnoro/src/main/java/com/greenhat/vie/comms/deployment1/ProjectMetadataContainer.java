package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The published versions of a project. */
public interface ProjectMetadataContainer extends EObject {
	EList<ProjectMetadata> getProjectMetadatas();
}
