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
		// 0 is the found branch and 1 the not-found branch, matching the indices
		// TestDataLookupDefinition passes. Any other index gives an empty label.
		switch(getDecisionPathType()){
		case 1:
			return GHMessages.TestDataLookupPathDefinition_notFound;
		case 0:
			return GHMessages.TestDataLookupPathDefinition_found;
		default:
			return "";
		}
	}
}
