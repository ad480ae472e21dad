package com.hcl.test.qs.resultsregistry;

/** The state of a run that a result records. */
public enum ResultStatus {
	RUNNING, COMPLETE, COMPLETE_WITH_ERROR, LAUNCH_FAILED, STOPPED_BY_USER
}
