package com.ibm.rational.test.lt.report.moeb.unifiedreport;

/** A bean of the unified report service's JSON; the report writer sends it as it is. */
public class DataSet {
}
