/*
 * Inherits every BasicSummaryGenerator behavior unchanged for MySQL.
 */
package com.talnoro.ghTester.results.model;

public class MySQLSummaryGenerator extends BasicSummaryGenerator {

}
