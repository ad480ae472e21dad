/*
 * Supplies the labels, group name and icon path under which the BPM domain container resource type
 * is shown. Labels come from the message bundle, and the title text reuses the display type.
 */
package com.talnoro.ghTester.bpm.core;

import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class BPMContainerResourceDescriptor implements EditableResourceTypeDescriptor {

	@Override
	public String getDisplayDescription() {
		return GHMessages.BPMContainerResourceDescriptor_connectionBPMDomain;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.BPMContainerResourceDescriptor_bpmDomain;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.BPMContainerResourceDescriptor_newItemText;
	}

	@Override
	public String getGroupName() {
		// Unlike the other labels, the group name is a fixed string that does not go through the
		// message bundle.
		return "General"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/bpm/images/16x16_bpmdomain.png";
	}
}
