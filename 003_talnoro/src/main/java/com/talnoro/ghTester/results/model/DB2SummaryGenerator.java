/*
 * Uses BasicSummaryGenerator behaviour unchanged under a DB2 type name.
 */
package com.talnoro.ghTester.results.model;

public class DB2SummaryGenerator extends BasicSummaryGenerator
{
}
