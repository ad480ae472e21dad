package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

/**
 * Shows a resource by its name where a screen holds its ID.
 */
final class IDGUICompatibilityProvider {

	private IDGUICompatibilityProvider() {
	}

	/**
	 * @return the name of the project's resource with the ID, or the ID itself when the project has
	 *         no such resource
	 */
	static String getName(Project project, String id) {
		final IApplicationItem item = project.getApplicationModel().getItem(id);
		return item == null ? id : item.getName();
	}
}
