/*
 * Holds, process-wide, the project that DestinationProvider uses to resolve linked transports.
 * createContext keeps only the first project it is given, and getInstance throws
 * IllegalStateException until that has happened.
 */
package com.talnoro.sap.JCo;

import com.talnoro.ghTester.project.core.Project;

public class DestinationProviderContext {
	private static DestinationProviderContext context;
	
	private final Project project;
	
	private DestinationProviderContext(Project project) {
		this.project = project;
	}
	
	public static void createContext(Project project) {
		// Uses DestinationProvider's class lock, the same lock held when that provider is created.
		synchronized (DestinationProvider.class) {
			if (context == null) {
				context = new DestinationProviderContext(project);
			}
		}
	}
	
	public static DestinationProviderContext getInstance() throws IllegalStateException{
		synchronized (DestinationProvider.class) {
			if (context == null) {
				throw new IllegalStateException("context has not been initialised");
			}
		}
		
		return context;
	}
	
	public Project getProject() {
		return project;
	}
}
