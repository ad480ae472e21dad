package com.hcl.onetest.results.log;

/** The verdict of a test, step or message. */
public enum Verdict {
	PASS, FAIL, ERROR
}
