/*
 * Defines the fixed set of application model roots, each pairing an id string with a display name;
 * a static map built once at class initialisation lets fromId turn a stored id back into its
 * constant.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The possible root set of application item roots.
 */
public enum ApplicationModelRoot {
	LOGICAL(			"LOGICAL_ROOT_ID",				GHMessages.ApplicationModelRoot_logical),
	PHYSICAL(			"PHYSICAL_ROOT_ID",				GHMessages.ApplicationModelRoot_physical),
	CUSTOM(				"CUSTOM_ROOT_ID",				GHMessages.ApplicationModelRoot_custom),
	PROJECT(			"PROJECT_ROOT_ID",				GHMessages.ApplicationModelRoot_projectRoot),
	/**
	 * Unlike the other roots, its name is a literal string rather than a GHMessages field.
	 */
	ENVIRONMENT_TASKS(	"ENVIRONMENT_TASKS_ROOT_ID",	"EnvironmentTasks");

	private final String id; 
    
	private final String name;
	
    private final static Map<String, ApplicationModelRoot> idMap = new HashMap<String, ApplicationModelRoot>();
    
    static {
    	Arrays.stream(values()).forEach(e -> idMap.put(e.id, e));
    }
    
    private ApplicationModelRoot(String id, String name) {
    	this.id = id;
    	this.name = name;
    }
    
	public String getRootName() {
		return name;
	}

	public String getRootID() {
		return id;
	}

	/**
	 * Returns null for any id not among the five constants; for example, fromId("PROJECT_ROOT_ID")
	 * yields PROJECT.
	 */
	public static ApplicationModelRoot fromId(String id) {
		return idMap.get(id);
	}

}
