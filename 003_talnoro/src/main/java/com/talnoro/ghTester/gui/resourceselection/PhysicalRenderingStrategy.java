/*
 * Renders a resource by its "selfDescribing" property from the project's editable resource
 * property cache. When the given id is null or blank, it falls back to a default resource id. Text
 * for the default is wrapped in a message format. A missing default gives the empty-resource
 * message, and a missing selected item gives the no-longer-exists message. The path is the same
 * text as the display text, and the icon uses the same fallback to pick the default icon for the
 * item's type.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;

public class PhysicalRenderingStrategy implements ResourceLabel.RenderingStrategy {

	private final String m_defaultValue;

	public PhysicalRenderingStrategy(final String defaultValue) {
		m_defaultValue = defaultValue;
	}

	@Override
	public String getDisplayText(final Project project, final String resourceID) {
		// Blank counts as empty: for example, "  " trims to "" and takes the default branch.
		if (resourceID == null || resourceID.trim().equals("")) { //$NON-NLS-1$
			IApplicationItem item = project.getApplicationModel().getItem(m_defaultValue);
			if (item != null) {
				return MessageFormat.format(GHMessages.QMPreferencesView_QMIntegrationLabel4Default, 
						project.getEditableResourcePropertyCache().getProperty(item.getID(), "selfDescribing"));
			}
			return getEmptyResourceErrorString();
		}
		
		IApplicationItem item = project.getApplicationModel().getItem(resourceID);
		
		if (item != null) {
			return project.getEditableResourcePropertyCache().getProperty(item.getID(), "selfDescribing");
		}
		
		// This line is reached only when the item is missing, so it returns the non-null
		// no-longer-exists message.
		return getInvalidResourceErrorString(project, resourceID);
	}

	@Override
	public String getPath(final Project project, final String resourceID) {
		return getDisplayText(project, resourceID);
	}

	@Override
	public String getIconPath(final Project project, final String resourceID) {
		String ret = null;
		// The same blank test as getDisplayText, so text and icon always describe the same item.
		String id = resourceID == null || resourceID.trim().equals("") ? m_defaultValue : resourceID; //$NON-NLS-1$
		
		IApplicationItem item = project.getApplicationModel().getItem(id);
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
			ret = GHMessages.PhysicalRenderingStrategy_resNoLongerExist;
		}
		return ret;
	}

	@Override
	public String getEmptyResourceErrorString() {
		return GHMessages.PhysicalRenderingStrategy_noResSelected;
	}

	protected String getDefaultValue() {
		return m_defaultValue;
	}

}
