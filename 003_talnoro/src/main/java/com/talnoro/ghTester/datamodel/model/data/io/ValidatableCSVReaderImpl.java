/*
 * Reads the first line at construction to validate it, then hands that same line back on the first
 * readNext, so callers still see the header.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.ghTester.csv.CSVReaders;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.Reader;

class ValidatableCSVReaderImpl implements ValidatableCSVReader {
	
	private final CSVReader csvReader;
	private String[] firstLine;
	private final boolean isValid;

	public ValidatableCSVReaderImpl(final Reader reader, char delim, Predicate<String[]> contentValidator) throws IOException {
		csvReader = CSVReaders.newReader(reader, delim);
		firstLine = csvReader.readNext();
		// With DynamicCSVReaderFactory's check, an empty file's null first line is rejected.
		isValid = contentValidator.apply(firstLine);
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	public String[] readNext() throws IOException {
		if(firstLine != null) {
			String[] ret = firstLine;
			firstLine = null;
			return ret;
		}
		return csvReader.readNext();
	}

	@Override
	public void close() throws IOException {
		csvReader.close();
	}

}
