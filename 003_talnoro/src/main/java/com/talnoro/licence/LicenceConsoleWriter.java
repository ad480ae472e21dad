package com.talnoro.licence;

/**
 * Where a licence request reports what it is doing.
 */
public interface LicenceConsoleWriter {

	void writeInfo(String s);
}
