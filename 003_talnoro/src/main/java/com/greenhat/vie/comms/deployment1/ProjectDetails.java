package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** A published project: its version, who published it, and its results database. */
public interface ProjectDetails extends EObject {
	void setProjectName(String value);

	String getProjectUUID();

	void setProjectUUID(String value);

	int getVersionMajor();

	void setVersionMajor(int value);

	int getVersionMinor();

	void setVersionMinor(int value);

	void setPublished(long value);

	void setPublishedBy(String value);

	void setDbDriver(String value);

	void setDbUrl(String value);

	void setDbUser(String value);

	void setDbPass(String value);
}
