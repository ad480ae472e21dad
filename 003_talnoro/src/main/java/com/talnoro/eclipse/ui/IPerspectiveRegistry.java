package com.talnoro.eclipse.ui;

/** The perspectives that the plug-ins contribute. */
public interface IPerspectiveRegistry {

	/** @return the perspective of that ID, or null */
	IPerspectiveDescriptor findPerspectiveWithId(String perspectiveId);

	IPerspectiveDescriptor[] getPerspectives();

	/** @return whether the perspective of that ID shows the editor area */
	boolean isShowEditorArea(String perspectiveId);
}
