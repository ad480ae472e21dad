package com.talnoro.ghTester.datasource;

/**
 * Raised when a data source cannot be created, read or parsed. It is the data source
 * package's name for {@link DataSetParseException}, so callers that catch that type
 * catch this one too.
 */
public class DataSourceException extends DataSetParseException {

	private static final long serialVersionUID = 1L;

	public DataSourceException(String msg) {
		super(msg);
	}

	public DataSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
