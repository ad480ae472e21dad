package com.hcl.products.onetest.datasets;

/** A data set could not be read, fetched or decrypted. */
public class DataSetException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String dataSetMessage;

	public DataSetException(String dataSetMessage, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.dataSetMessage = dataSetMessage;
	}

	/** @return what went wrong with the data set (the cause is in {@link #getMessage()}) */
	public String getDataSetMessage() {
		return dataSetMessage;
	}
}
