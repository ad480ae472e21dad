package com.greenhat.util.file2db;

/** Creates the builders of databases over text files. */
public final class File2DbBuilderFactory {

	private File2DbBuilderFactory() {
	}

	public static HSqlDbFile2DbBuilder createHSqlDbBuilder() {
		return new HSqlDbFile2DbBuilder();
	}
}
