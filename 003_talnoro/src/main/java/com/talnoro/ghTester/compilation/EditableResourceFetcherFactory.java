package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Chooses the fetcher from the run-from-disk preference once, at creation; the returned fetcher
 * keeps that choice for its whole life.
 */
public final class EditableResourceFetcherFactory {
	/**
	 * Windows whose fetchers read from disk: a fetcher created while one of them is the active
	 * window reads the saved resources, whatever the run-from-disk preference says.
	 */
	public static final Set<Window> FORCE_DISK = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private EditableResourceFetcherFactory() {
	}
	
	public static EditableResourceFetcher create(IApplicationModel applicationModel) {
		
		// A null model is rejected here rather than left to fail later inside a fetcher.
		if(applicationModel == null) {
			throw new IllegalArgumentException("applicationModel can not be null");
		}
		
		if(GeneralPreferencesAccessor.isRunFromDisk() || FORCE_DISK.contains(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow())) {
			return new ProjectEditableResourceFetcher(applicationModel);
		} else {
			return new RuntimeEditableResourceFetcher(applicationModel);
		}
	}
}
