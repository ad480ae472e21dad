/*
 * Fetches a resource from the editor that has it open when there is one, otherwise from the
 * project through a new ProjectEditableResourceFetcher on the same model.
 */
package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;

public class RuntimeEditableResourceFetcher implements EditableResourceFetcher {
	private final IApplicationModel m_applicationModel;

	public RuntimeEditableResourceFetcher(IApplicationModel applicationModel) {
		m_applicationModel = applicationModel;
	}
	
	@Override
	public EditableResource fetch( IApplicationItem applicationItem ) {
		
		// A hit here also saves that editor, because the utility calls doSave before returning its
		// resource.
		EditableResource runtimeEditableResource = EditableResourceFetcherUtils.fetchRuntimeEditableResource(applicationItem.getID());
		
		if(runtimeEditableResource != null) {
			return runtimeEditableResource;
		}
		
		return new ProjectEditableResourceFetcher(m_applicationModel).fetch(applicationItem);
	}

	/**
	 * The same as fetching the item by its ID: the open editor's copy first, then the project's.
	 */
	@Override
	public EditableResource fetch(String itemId) {
		// A null ID returns null before any editor or project lookup.
		if (itemId == null) {
			return null;
		}
		EditableResource runtimeEditableResource = EditableResourceFetcherUtils.fetchRuntimeEditableResource(itemId);
		return runtimeEditableResource != null ? runtimeEditableResource : new ProjectEditableResourceFetcher(m_applicationModel).fetch(itemId);
	}
}
