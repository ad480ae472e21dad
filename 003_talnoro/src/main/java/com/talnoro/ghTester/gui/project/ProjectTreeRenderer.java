/*
 * Renders each project tree node with a label, a tooltip holding its project-relative path, and an
 * icon. Folders show their name, and the root shows the project definition's name. A file shows
 * the name of the application item backed by it, or its own name when there is no such item. Item
 * icons come from the project's property cache, then the type's default icon, then a generic
 * document icon. Any exception during rendering gives the node an error label instead.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ProjectTreeRenderer extends DefaultTreeCellRenderer {
	
	private static final String DIRECTORY_ICON = "com/talnoro/ghTester/images/newfolder.gif"; //$NON-NLS-1$
	
	private static final String UNKNOWN_ICON = "com/talnoro/ghTester/images/document.gif"; //$NON-NLS-1$

	private final Project m_project;
	
	public ProjectTreeRenderer(Project project) {
		m_project = project;
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The super call applies selection colours and default text first; X_renderResource then
		// overwrites text, tooltip and icon. The same renderer object is returned for every node,
		// so each call must set all of them again.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		IResource resource = (IResource)value;
	
		X_renderResource(resource);
		
        return this;
	}

	private void X_renderResource(IResource resource) {
		try {
			String iconPath = null;
			if(resource instanceof IContainer) {
				// Identity check against the project root.
				if(resource == m_project.getRoot()) {
					this.setText(m_project.getProjectDefinition().getName());
				}
				else {
					this.setText(resource.getName());
				}
				this.setToolTipText(resource.getProjectRelativePath().toString());
				iconPath = DIRECTORY_ICON;
			}
			else {
				// Non-containers are cast to IFile. A resource that is not a file throws here and
				// ends in X_setError.
				IApplicationItem item = m_project.getApplicationModel().getBackingStore().getApplicationItemWithResource((IFile) resource);
				if(item == null){
					this.setText(resource.getName());
					this.setToolTipText(resource.getProjectRelativePath().toString());
					iconPath = UNKNOWN_ICON;
				}
				else {
					this.setText(item.getName());
					this.setToolTipText(resource.getProjectRelativePath().toString());
	
					iconPath = m_project.getEditableResourcePropertyCache().getProperty(item.getID(), "iconPath");
					String type = item.getType();
					// The fallback order is the cached iconPath, then the default icon URL for the
					// item's type, then UNKNOWN_ICON when both are empty or the type is null.
					if (StringUtils.isEmpty(iconPath) && type != null) {
						iconPath = EditableResourceManagerUtils.getDefaultIconURL(type);
					}
	
					if (StringUtils.isEmpty(iconPath)) {
						iconPath = UNKNOWN_ICON;
					}
				}
			}
			setEnabled(!X_isNodeCutInClipboard(resource.getProjectRelativePath().toString()));
			this.setIcon(GeneralGUIUtils.getIcon(iconPath));
		} catch (Exception e){
			X_setError();
		}
	}

	private boolean X_isNodeCutInClipboard(String path) {
		return false;
	}

	private void X_setError() {
		this.setText(GHMessages.ProjectTreeRenderer_err1);
		this.setToolTipText(GHMessages.ProjectTreeRenderer_err2);
		this.setIcon(GeneralGUIUtils.getIcon(UNKNOWN_ICON));
	}
}
