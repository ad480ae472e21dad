/*
 * Works as the logical rendering strategy but picks icons differently. Test cycle ids get a fixed
 * test-run image, and other items get the default icon for the type that LogicalComponentUtils
 * derives from the item and project, rather than the item's own type.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.project.core.Project;

public class InfrastructureLogicalRenderingStrategy extends LogicalRenderingStrategy {
	
	public static final ResourceLabel.RenderingStrategy INSTANCE = new InfrastructureLogicalRenderingStrategy();
	
	/**
	 * Private, so INSTANCE is the only instance.
	 */
	private InfrastructureLogicalRenderingStrategy() {
		// private
	}

	@Override
	public String getIconPath(Project project, String resourceID) {
		
		// if it's a test cycle
		if (TestCycleUtils.isResourceId(resourceID)) {
			return "com/talnoro/ghTester/images/TestRun.png";
		}
		
		String ret = null;
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		if (item != null) {
			String physicalType = LogicalComponentUtils.getLogicalItemType(item, project);
			ret = EditableResourceManagerUtils.getDefaultIconURL(physicalType);
		}
		// Null when the id does not resolve to an item in the project's application model.
		return ret;
	}
}
