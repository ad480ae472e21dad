package com.hcl.test.qs.resultsregistry;

/** What an update of a published result changes. */
public interface IResultUpdateDetails {

	ResultVerdict getVerdict();
}
