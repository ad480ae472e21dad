/*
 * Declares a single way to read a file's contents as a string.
 */
package com.talnoro.ghTester.testData.filesystem;

import java.io.File;

public interface FileDataReader
{
    public String getStringData(File file);
}
