/*
 * Checked exception, thrown when a chart template yields no queries.
 */
package com.talnoro.ghTester.reportTemplates;

public class InvalidChartReportException extends Exception {

}
