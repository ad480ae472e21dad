/*
 * Supplies the fixed display text, the group name and the 16x16 icon path that describe the
 * cluster resource type in the user interface; the title text reuses the display type.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ClusterEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	@Override
	public String getDisplayDescription() {
		return GHMessages.ClusterEditableResourceDescriptor_configureACluster;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.ClusterEditableResourceDescriptor_cluster;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.ClusterEditableResourceDescriptor_newItemText;
	}

	@Override
	public String getGroupName() {
		return "General";
	}

	@Override
	public String getIconURL() {
		// Classpath-style location of the icon image.
		return "com/talnoro/ghTester/images/16x16_cluster.png";
	}

}
