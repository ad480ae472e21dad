/*
 * Checked exception for a file that neither delimiter can split, carrying the name it was raised
 * for.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

public class InvalidDataModelCSVException extends Exception {
	
	private final String filePath;

	public InvalidDataModelCSVException(String filepath, String message) {
		super(message);
		this.filePath = filepath;
	}
	
	public String getFilePath() {
		return filePath;
	}

}
