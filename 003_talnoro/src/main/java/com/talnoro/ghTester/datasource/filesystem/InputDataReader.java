/*
 * Turns an opened input stream into the text stored in a data cell.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.lang.Provider;

import java.io.InputStream;

public interface InputDataReader {

	String getStringData(Provider<InputStream> openStream);
}
