/*
 * Looks up the editor that has a resource open in the active workbench page, and reports whether a
 * fetch would use that editor's copy or the saved project copy. Every lookup goes through
 * getResourceViewer, which matches open editors by resource ID.
 */
package com.talnoro.ghTester.compilation;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;

import java.util.List;

public class EditableResourceFetcherUtils {

	private EditableResourceFetcherUtils() {

	}
	
	public static boolean willResourceBeFetchedFromDisk(String resourceId) {
		
		return GeneralPreferencesAccessor.isRunFromDisk() || 
		       hasRuntimeEditableResource(resourceId) == false;
	}
	
	public static EditableResource fetchRuntimeEditableResource(String resourceId) {
		
		// The editor is saved before its resource is returned, so the in-memory copy and the saved
		// copy agree. Null means no editor has this ID open.
		ResourceViewer<?> viewer = getResourceViewer(resourceId);
		if(viewer != null){
			viewer.doSave();
			return viewer.getResource();
		}
		
		return null;
	}
	
	private static boolean hasRuntimeEditableResource(String resourceId) {
		
		if(getResourceViewer(resourceId) != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Any failure, such as no active window or page, or an editor that isn't a ResourceEditorPart,
	 * is swallowed and gives null, the same as "not open".
	 */
	private static ResourceViewer<?> getResourceViewer(String resourceId) {
		
		try {
			List<IEditorPart> editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors();
			
			for (IEditorPart editor : editors) {
				ResourceViewer<?> resourceEditor = ((ResourceEditorPart) editor).getResourceViewer();
				EditableResource editableResource = resourceEditor.getResource();
				
				if(editableResource.getID().equals(resourceId)) {
					return resourceEditor;
				}
			}
			
		} catch (Throwable t) {
			// ignore
		}
		
		return null;
	}
	
}
