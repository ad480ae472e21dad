/*
 * Supplies a file size as a long, read by MaxSizeBean's limit check.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

public interface FileSize {
	long getFileSize();
}
