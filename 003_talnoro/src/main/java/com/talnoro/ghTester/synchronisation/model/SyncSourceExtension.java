package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.project.core.Project;

/**
 * Base class that defines an extension of functionality within the SyncModel that has an associated SyncSourceItem.
 * 
 */
public abstract class SyncSourceExtension {
	private final String id;

	/**
	 * The ID is fixed at construction. processExtension receives the project and a source to act
	 * on.
	 */
	public SyncSourceExtension(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
    
    public abstract void processExtension(Project projectNode, SyncSource source);
}
