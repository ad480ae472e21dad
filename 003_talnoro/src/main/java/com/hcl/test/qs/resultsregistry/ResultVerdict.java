package com.hcl.test.qs.resultsregistry;

/** The verdict of a published result. */
public enum ResultVerdict {
	PASS, FAIL, INCONCLUSIVE
}
