/*
 * Renders a resource id from the project's application model as a label. The text is the item's
 * name, the path is its display path with the extension trimmed, and the icon is the default one
 * for its type. Each lookup returns null when the id does not resolve to an item, and the
 * invalid-resource error string is produced only in that case. INSTANCE is shared, and the
 * protected constructor lets subclasses such as the infrastructure variant reuse these lookups.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

public class LogicalRenderingStrategy implements ResourceLabel.RenderingStrategy {

	public static final ResourceLabel.RenderingStrategy INSTANCE = new LogicalRenderingStrategy();

	protected LogicalRenderingStrategy() {
	}

	@Override
	public String getDisplayText(final Project project, final String resourceID) {
		// A null project is rejected up front with a message, here and in getPath.
		if (project == null) {
			throw new NullPointerException(GHMessages.LogicalRenderingStrategy_projectCanNotNull1);
		}

		String ret = null;
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		if (item != null) {
			ret = item.getName();
		}
		return ret;
	}

	@Override
	public String getPath(final Project project, final String resourceID) {
		if (project == null) {
			throw new NullPointerException(GHMessages.LogicalRenderingStrategy_projectCanNotNull2);
		}

		String ret = null;
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		if (item != null) {
			ret = FileUtilities.trimExtension(ApplicationModelPathUtils.getDisplayPathForItem(item));
		}
		return ret;
	}

	@Override
	public String getIconPath(final Project project, final String resourceID) {
		String ret = null;
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		if (item != null) {
			ret = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
		}
		return ret;
	}

	@Override
	public String getInvalidResourceErrorString(final Project project, final String resourceID) {
		String ret = null;
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		if (item == null) {
			// Null is returned for an existing item, meaning the resource is valid.
			ret = GHMessages.LogicalRenderingStrategy_resNoLongerExist;
		}
		return ret;
	}

	@Override
	public String getEmptyResourceErrorString() {
		return GHMessages.LogicalRenderingStrategy_noResSelected;
	}
}
