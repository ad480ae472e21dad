/*
 * Applies one named value from a synchronised source to the documentation of the matching editable
 * resource in the project. processExtension looks the resource up by the sync source ID, then
 * dispatches on name: model reference and path values are written as a labelled line in the
 * description through deriveDescription, while the RM link replaces the external documentation.
 * The resource is saved only when the chosen step reports a change. An unknown name, a missing
 * resource or missing documentation leaves everything untouched.
 */
package com.talnoro.ghTester.synchronisation.extensions.rsa;

import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceExtension;
import com.talnoro.utils.StringUtils;

public class RSAComponentSyncSourceExtension extends SyncSourceExtension {

	private static final String MODEL_REF_FIELD = GHMessages.RSADefinitionSyncSourceExtension_0;
	private static final String PATH_FIELD = GHMessages.RSADefinitionSyncSourceExtension_1;
	
	private final String name;
	private final String value;
	
	public RSAComponentSyncSourceExtension(String extensionType, String name, String value) {
		super(extensionType);
		this.name = name;
		this.value = value;
	}

	@Override
	public void processExtension(Project project, SyncSource syncSource) {
		if (project == null || syncSource == null) {
			return;
		}
			
		EditableResource serviceComponent = project.getApplicationModel().getEditableResource(syncSource.getID());
		
		if (serviceComponent == null ) {
			return;
		}
		
		Documentation docs = serviceComponent.getDocumentation();
		
		if (docs != null) {
			boolean changed = false;
			
			if (name.equals(RSAConstants.ELEM_MODEL_REFERENCE)) {
				changed = processModelRef(docs);
			} else if (name.equals(RSAConstants.ELEM_PATH)) {
				changed = processPath(docs);
			} else if (name.equals(RSAConstants.ELEM_RM_LINK)) {
				changed = processRMLink(docs);
			}
			
			if (changed) {
				project.getApplicationModel().saveEditableResource(serviceComponent.getID(), serviceComponent);
			}
		}		
	}

	private boolean processModelRef(Documentation docs) {
		return deriveDescription(docs, MODEL_REF_FIELD, MODEL_REF_FIELD + value + "\n");
	}
	
	private boolean processPath(Documentation docs) {
		return deriveDescription(docs, PATH_FIELD, PATH_FIELD + value + "\n");
	}
	
	/**
	 * Only a differing link is written, so an equal one returns false and the resource is not
	 * saved.
	 */
	private boolean processRMLink(Documentation docs) {
		if (!StringUtils.equals(docs.getExternalDocumentation(), value)) {
			docs.setExternalDocumentation(value);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Insert/ update the description in docs. The "fieldName" indicates which part of the 
	 * existing docs need updating. 
	 * @param docs - the documentation
	 * @param fieldName - the name of the field to update in the documentation
	 * @param replaceWith - the string to use as the replacement.
	 * @return true if the docs had a description that was set
	 */
	public static boolean deriveDescription(Documentation docs, String fieldName, String replaceWith) {
		String description = docs.getDescription();
		String updatedDescription = null;
		
		if (description == null) {
			return false;
		}
		
		// Example: with description "A\nRef: x\nB", fieldName "Ref: " and replaceWith "Ref: y\n",
		// start is 2 and the newline after it is at 10. That makes before "A\n" and after "B",
		// giving "A\nRef: y\nB".
		if (!description.contains(replaceWith)) {
			int start = description.indexOf(fieldName);
			
			if (start > -1) {
				String before = description.substring(0, start);
				String after = "";
				
				int end = description.indexOf('\n', start);
				// If the field has no trailing newline, after stays empty, so everything from the
				// field to the end is replaced.
				if (end > -1) {
					after = description.substring(end + 1);
				}
				
				updatedDescription = before + replaceWith + after;
				docs.setDescription(updatedDescription);
			} else {
				// With no existing field the line is appended directly, so "A" becomes "ARef:
				// y\n".
				updatedDescription = description + replaceWith;
			}
		} else {
			updatedDescription = description;
		}
		
		docs.setDescription(updatedDescription);
		
		// Returns true whenever a description exists, even when it already held replaceWith, so
		// callers save in that case too.
		return true;
	}

}
