package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class TestDataLookupPathDefinition extends DecisionPathDefinition {

	public TestDataLookupPathDefinition(final Project project, final int path) {
		super(project, path);
	}

	@Override
	public String getType() {
		return "test_data_lookup_path_action";
	}

	@Override
	public String getDisplayType() {
		// TRUE_PATH is the found branch and FALSE_PATH the not-found branch, matching the indices
		// TestDataLookupDefinition passes. Any other index gives an empty label.
		switch(getDecisionPathType()){
		case FALSE_PATH:
			return GHMessages.TestDataLookupPathDefinition_notFound;
		case TRUE_PATH:
			return GHMessages.TestDataLookupPathDefinition_found;
		default:
			return "";
		}
	}
}
