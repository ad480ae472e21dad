package com.hcl.test.qs.resultsregistry;

/** A report attached to a result: a link to where it is read. */
public interface IReportDetails {

	String getReportName();

	String getContentType();

	String getReportHRef();
}
