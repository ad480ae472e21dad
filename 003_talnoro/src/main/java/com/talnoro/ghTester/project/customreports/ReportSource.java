/*
 * Lists the two sources a custom report can be built on.
 */
package com.talnoro.ghTester.project.customreports;

public enum ReportSource {
  Suite,
  PerformanceTest
}
