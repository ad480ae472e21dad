package com.talnoro.eclipse.ui;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The page of a window: the views of its perspective laid out around the editors' area, the open
 * editors, one per input, and the part that is active.
 */
public interface IWorkbenchPage {

	/** @return what the page shows: the workspace, adapting to it and to its project */
	IAdaptable getInput();

	IWorkbenchWindow getWorkbenchWindow();

	IPerspectiveDescriptor getPerspective();

	/** Lays the page out again with the views of that perspective, and tells the perspective listeners. */
	void setPerspective(IPerspectiveDescriptor perspective);

	/** @return the open view of that ID, or null */
	IViewPart findView(String viewId);

	/** Opens the view of that ID where it is not open, and makes it the active part. */
	IViewPart showView(String viewId);

	/** Closes the view. */
	void hideView(IViewPart view);

	IViewPart getActiveView();

	/** @return the open editors, in the order they were opened */
	List<IEditorPart> getEditors();

	/** @return the open editors that have unsaved changes */
	List<IEditorPart> getDirtyEditors();

	IEditorPart getActiveEditor();

	/** @return the editor of an input equal to this one, or null */
	IEditorPart findEditor(IEditorInput input);

	/**
	 * Brings the editor of an equal input to the front, else opens a new editor for the input.
	 *
	 * @param editorId the ID of the editor: the resource type that it edits
	 */
	IEditorPart openEditor(IEditorInput input, String editorId);

	/**
	 * @param save whether unsaved changes are saved first
	 * @return whether the editor closed (false when no editor is given or saving fails)
	 */
	boolean closeEditor(IEditorPart editor, boolean save);

	/** Brings the open editor of that input name to the front. */
	void setActiveDocument(String name);

	/** @return the input name of the editor at the front, or null */
	String getActiveDocumentName();

	/** @return whether an editor of that input name is open */
	boolean isEditorOpen(String name);

	/** Makes the open view of that ID the active part. */
	void setActiveView(String viewId);

	/** @return whether an editor, rather than a view, is the active part */
	boolean isWorkspaceAreaActive();

	void addPartListener(IPartListener listener);

	void removePartListener(IPartListener listener);

	void addSelectionListener(ISelectionListener listener);

	void removeSelectionListener(ISelectionListener listener);
}
