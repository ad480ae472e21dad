/*
 * Splits and rebuilds child schema source IDs of the form "<containing ID>__<local part>", and
 * turns them into display names by looking up the containing part's name in the project's
 * application model. getChildSchemaSourceDisplayName combines the two splitting helpers, while
 * getExternalSchemaSources keeps only the prefix before the first separator and filters it by
 * model membership. getRecognisor picks the recognisor for a file path and is used by the schema
 * file search job.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SchemaUtils {
	private static String CHILD_SOURCE_SEPERATOR = "__";
	/**
	 * The result is the extension-trimmed name of the containing resource, then " : ", then the
	 * local part. For example, an ID "abc__Order" whose containing ID "abc" maps to a name becomes
	 * that trimmed name + " : Order". The result is null when the ID can't be split or the
	 * containing ID has no name in the model.
	 */
	public static String getChildSchemaSourceDisplayName(Project project, String childSchemaSourceID) {
		String containingSchemaSourceName = 
				ApplicationModelPathUtils.getNameForID(
						getContainingResourceIDFromChildSchemaSource(childSchemaSourceID), project.getApplicationModel());
		String localPart = getLocalPartOfChildSchemaSource(childSchemaSourceID);
		
		if (containingSchemaSourceName != null && localPart != null){
			return FileUtilities.trimExtension(containingSchemaSourceName) + " : " + localPart;
		}
		return null;
	}
	
	public static String getLocalPartOfChildSchemaSource(String childSchemaSourceID) {
		// split treats the separator as a regex, and "__" has no special characters. IDs with a
		// second separator, such as "a__b__c", give three pieces and so yield null. "a__" also
		// yields null, because split drops the trailing empty string.
		if (childSchemaSourceID == null || childSchemaSourceID.indexOf(CHILD_SOURCE_SEPERATOR) == -1){
			return null;
		}
		String[] splits = childSchemaSourceID.split(CHILD_SOURCE_SEPERATOR);
		if (splits != null && splits.length == 2){
			return splits[1];
		}
		return null;
	}
	
	public static String getContainingResourceIDFromChildSchemaSource(String childSchemaSourceID){
		if (childSchemaSourceID == null || childSchemaSourceID.indexOf(CHILD_SOURCE_SEPERATOR) == -1){
			return null;
		}
		String[] splits = childSchemaSourceID.split(CHILD_SOURCE_SEPERATOR);
		if (splits != null && splits.length == 2){
			return splits[0];
		}
		return null;
	}
	
	public static Set<String> getExternalSchemaSources(Project project, Collection<String> schemaNames){
			Set<String> ret = new HashSet<String>();
			for (String schemaName : schemaNames) {
				String guid = X_getGUIDFromSchemaName(schemaName);
				if (project.getApplicationModel().containsItem(guid)){
					ret.add(guid);
				}	
			}
			return ret;
	}
	
	/**
	 * Unlike the two split helpers, this cuts at the first separator and keeps whole names that
	 * have none, so "a__b__c" gives "a" and "plain" gives "plain".
	 */
	private static String X_getGUIDFromSchemaName(String schemaName){
		int sepIndex = schemaName.indexOf(CHILD_SOURCE_SEPERATOR);
		if (sepIndex != -1){
			return schemaName.substring(0, sepIndex);
		}
		return schemaName;
	}
	
	
	/**
	 * Returns the first recognisor whose isSupportedLocation accepts the path, or null if none
	 * does. When several match, the set's iteration order decides which one is returned.
	 */
	static EditableResourceLocationRecognition getRecognisor(final Set<EditableResourceLocationRecognition> recognisors, final String filePath) {
		for(final EditableResourceLocationRecognition r : recognisors) {
			if(r.isSupportedLocation(filePath)) {
				return r;
			}
		}
		return null;
	}
}
