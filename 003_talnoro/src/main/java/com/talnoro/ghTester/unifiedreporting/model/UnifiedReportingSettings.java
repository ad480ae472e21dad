/*
 * Holds publish settings: a publish-at-end flag and a target project whose id and name live in one
 * internal URPublishedProject, created with both null. Constructors and setters copy values into
 * it, and getters read them back.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.hcl.test.qs.resultsregistry.IPublishedProject;

public class UnifiedReportingSettings  {
	private final URPublishedProject project = new URPublishedProject(null, null);
	private boolean publishAtTheEnd;
		
	public boolean isPublishAtTheEnd() {
		return publishAtTheEnd;
	}
	public void setPublishAtTheEnd(boolean autoPublishing) {
		this.publishAtTheEnd = autoPublishing;
	}
	
	public String getProjectId() {
		return project.getId();
	}
	
	public void setProjectId(String projectId) {
		project.setId(projectId);
	};
	
	public UnifiedReportingSettings() {
		this.publishAtTheEnd = false;
	}

	public UnifiedReportingSettings(boolean selected, IPublishedProject project) {
		// With a null project, the id and name stay null and only the flag is set.
		if (project != null) {
			this.project.setId(project.getId());
			this.project.setName(project.getName());
		}
		publishAtTheEnd = selected;
	}
	
	public UnifiedReportingSettings(boolean selected, String projectId) {
		project.setId(projectId);
		publishAtTheEnd = selected;
	}

	public String getProjectName()
	{
		return project.getName();
	}
	
}
