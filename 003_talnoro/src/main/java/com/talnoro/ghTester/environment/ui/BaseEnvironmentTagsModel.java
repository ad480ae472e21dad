/*
 * Tag tree model for the base environment that differs from its parent only in the value column's
 * heading, taken from GHMessages.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Table model for the base environment.
 */
public class BaseEnvironmentTagsModel extends EnvironmentTagsModel {
	private static final String BASE_ENV_VAL_COL = GHMessages.BaseEnvironmentTagsModel_defaultValue;
	
	public BaseEnvironmentTagsModel(EnvNode rootNode) {
		super(rootNode);
	}
	
	@Override
    protected String getValueColumnName() {
		return BASE_ENV_VAL_COL;
	}
}
