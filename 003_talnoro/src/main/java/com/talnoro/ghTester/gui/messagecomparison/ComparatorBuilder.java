package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

/**
 * Builds one part of the message comparator (the window, its component, the control panel) from
 * the context that all parts share.
 *
 * @param <T> the part built
 */
public interface ComparatorBuilder<T> {

	IWorkbenchWindow getWbWindow();

	GHTesterWorkspace getGhWorkspace();

	Project getProject();

	TagDataStore getTagDataStore();

	DeepLink getDeepLink();

	FieldUpdateContext getFieldUpdateContext();

	ComparatorRepairCommandFactory getRepairCommandFactory();

	ComparatorComponentModel getComparatorComponentModel();

	MutableFieldUpdateContext getMutableFieldUpdateContext();

	T build();
}
