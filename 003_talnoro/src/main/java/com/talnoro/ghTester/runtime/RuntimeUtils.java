/*
 * Checks whether a launch's application item has a given type id, with a shortcut for the
 * "stub_resource" type.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

public class RuntimeUtils {
	
	public static boolean hasStubTemplateType(ILaunch job, Project project){
		return hasTemplateType(job, "stub_resource", project);		
	}
	
	public static boolean hasTemplateType(ILaunch job, String typeId, Project project) {
	   // Calling equals on typeId makes a null type from getType give false, while a null typeId
	   // throws.
	   return typeId.equals( getType(job, project) );		    
	}
	
	private static String getType(ILaunch job, Project project) {
	   IApplicationItem res = job.getData().getApplicationItem();
	   
	   // A launch with no application item has a null type.
	   if(res != null) {
		   return res.getType();
	   }
	   
	   return null;
	}	
}
