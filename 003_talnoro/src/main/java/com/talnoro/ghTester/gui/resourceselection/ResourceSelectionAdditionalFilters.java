package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.component.model.filters.FilterModel;

import java.util.List;

/**
 * An implementation of this interface can provide additional filters for
 * resource selection.
 */
public interface ResourceSelectionAdditionalFilters {
	/**
	 * This should return a list of additional filter models that should be 
	 * applied to the model for display in the resource control. 
	 * @return the list of {@link FilterModel}s
	 */
	List<FilterModel> getFilterModels();
}
