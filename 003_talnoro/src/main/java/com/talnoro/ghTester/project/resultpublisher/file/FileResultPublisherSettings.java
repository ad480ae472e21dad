/*
 * Holds the single location value of a file result publisher. It stores that value under the
 * "location" key of a Config, reads it back, and copies it into another settings object of the
 * same kind.
 */
package com.talnoro.ghTester.project.resultpublisher.file;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory.ResultPublisherType;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;

public class FileResultPublisherSettings extends ResultPublisherSettings {

	private static final String FILE_LOCATION = "location";

	public String m_location;

	public FileResultPublisherSettings() {
		super();
	}

	@Override
	public ResultPublisherType getType() {
		return ResultPublisherType.FILE;
	}

	@Override
	protected void save(Config dest) {
		dest.set(FILE_LOCATION, m_location);
	}

	@Override
	protected void restore(Config src) {
		// A missing key restores the location as null rather than an empty string.
		m_location = src.getString(FILE_LOCATION, null);
	}

	@Override
	protected void copyValuesTo(ResultPublisherSettings pubSettings) {
		// The cast expects the target to be a FileResultPublisherSettings; any other settings type
		// makes it throw ClassCastException.
		FileResultPublisherSettings fileReportSettings = (FileResultPublisherSettings) pubSettings;
		fileReportSettings.setLocation(getLocation());
	}

	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}

	@Override
	protected String getNameToDisplay() {
		// String.format with "%s" renders a null location as the text "null".
		return String.format("%s", m_location);
	}

}
