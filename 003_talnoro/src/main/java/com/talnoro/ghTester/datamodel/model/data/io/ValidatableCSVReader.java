/*
 * CSV row source that reports whether its first line passed validation.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import java.io.IOException;

interface ValidatableCSVReader {
	boolean isValid();
	String[] readNext() throws IOException;
	void close() throws IOException;
}
