package com.hcl.test.qs.resultsregistry;

import java.util.Date;
import java.util.List;

/** A result to publish: the test it is of, when it ran, and how it ended. */
public interface IResultDetails {

	String getName();

	String getTestName();

	String getTestId();

	String getTestType();

	List<String> getTags();

	Date getStartDate();

	long getDuration();

	ResultVerdict getVerdict();

	ResultStatus getStatus();

	AssetType getTestAssetType();

	AssetContributor getTestAssetContributor();
}
