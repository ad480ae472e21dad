package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;

import java.util.HashSet;
import java.util.Set;

/**
 * A class holding utility methods for editable resources that 
 * deal with their references.
 */
public class EditableResourceReferenceUtils {

	/**
	 * Does a recursive search of all editable resources that have associated
	 * resources referenced by the given EditableResource. This will also
	 * pick up references of references.
	 * 
	 * @param resource
	 * 		The resource from which all resources will be seached.
	 * @return
	 * 		The unique set of all referenced resources.
	 * @throws ApplicationModelException	
	 * 		If the application model fails to look up a referenced resource.
	 */
	public static Set<EditableResource> resolveAllReferences( EditableResource resource ) throws ApplicationModelException {
		// A set, so a resource reachable by several paths appears once; the starting resource is
		// only included if a reference cycle leads back to it.
		Set<EditableResource> ret = new HashSet<>();
		X_resolveReferences(ret, resource );
		
		return ret;
	}
	
	private static void X_resolveReferences( Set<EditableResource> resolved, EditableResource resource ) throws ApplicationModelException {
		// Each resource is looked up in its own project's model.
		IApplicationModel model = resource.getProject().getApplicationModel();
		Set<String> refIds = resource.getDirectReferences();
		for (String refId : refIds) {
			EditableResource ref = model.getEditableResource(refId);
			// The contains check stops the recursion on reference cycles. IDs the model cannot
			// resolve are skipped.
			if( ref != null && !resolved.contains(ref) ) {
				resolved.add(ref);
				
				// recursively resolve
				X_resolveReferences(resolved, ref);
			}
		}
	}

}
