package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;

/**
 * Chooses the fetcher from the run-from-disk preference once, at creation; the returned fetcher
 * keeps that choice for its whole life.
 */
public final class EditableResourceFetcherFactory {
	private EditableResourceFetcherFactory() {
	}
	
	public static EditableResourceFetcher create(IApplicationModel applicationModel) {
		
		// A null model is rejected here rather than left to fail later inside a fetcher.
		if(applicationModel == null) {
			throw new IllegalArgumentException("applicationModel can not be null");
		}
		
		if(GeneralPreferencesAccessor.isRunFromDisk()) {
			return new ProjectEditableResourceFetcher(applicationModel);
		} else {
			return new RuntimeEditableResourceFetcher(applicationModel);
		}
	}
}
