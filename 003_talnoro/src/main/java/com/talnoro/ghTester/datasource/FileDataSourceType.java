package com.talnoro.ghTester.datasource;

/**
 * Determines how the file datasource will handle tabular input
 */
public enum FileDataSourceType {
	/**
	 * Assumes that the input lines are delimited by simple character strings
	 */
	Delimited,
	/**
	 * Assumes that each column is a fixed number of characters width
	 */
	FixedWidth;
}
