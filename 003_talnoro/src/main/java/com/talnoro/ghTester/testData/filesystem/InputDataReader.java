package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.lang.Provider;

import java.io.InputStream;

/**
 * This interface defines a generic way for methods to read data.
 */
public interface InputDataReader {
	/**
	 * The factory may be called more than once; each call must open a new stream.
	 */
	public String getStringData(Provider<InputStream> factory);
}
