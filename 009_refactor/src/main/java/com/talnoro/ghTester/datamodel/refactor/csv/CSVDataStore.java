/*
 * Holds one CSV file in memory as a header array plus a list of rows, each row a map keyed by
 * column name, and uses Super CSV for reading and writing. read replaces the header and rows with
 * the file's contents; createColumn changes only the in-memory header and rows. Changes reach disk
 * only when write is called, and write overwrites the whole file with the current header and rows.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.supercsv.io.CsvMapReader;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.io.ICsvMapReader;
import org.supercsv.io.ICsvMapWriter;
import org.supercsv.prefs.CsvPreference;

class CSVDataStore {

	private final File					file;
	private String[ ]					header;
	private final List<Map<String, String>> data = new LinkedList<Map<String, String>>();
	/**
	 * Quote character, comma delimiter and the platform line separator, shared by reader and
	 * writer so a file reads back as written.
	 */
	private final CsvPreference		prefs = new CsvPreference.Builder('"', ',', System.getProperty("line.separator")).build();//$NON-NLS-1$

	CSVDataStore(File file) {
		this.file 	= file;
		// Starts empty so that createColumn on a new store builds the header from nothing.
		this.header = new String[0];
	}

	public void read() throws IOException {
		data.clear();

		FileReader 		fileReader = new FileReader(file);
		ICsvMapReader 	reader = new CsvMapReader(fileReader, prefs);

		try
		{
			// The first line is taken as the header, and its names key every row map that follows.
			header = reader.getHeader(false);

			Map<String, String> line = reader.read(header);
			while(line != null) {
				data.add(line);
				line = reader.read(header);
			}
		}
		finally {
			reader.close();
		}	
	}

	public void write() throws IOException {
		FileWriter 		fileWriter = new FileWriter(file);
		ICsvMapWriter 	writer = new CsvMapWriter(fileWriter, prefs);
		
		try {
			writer.writeHeader(header);
			for (Map<String, String> line : data) {
				writer.write(line, header);		
			}
		}
		finally {
			writer.close();
		}	
	}
	
	public void createColumn(String columnName) {
		String [ ] newHeader = new String[header.length + 1];

		// Copy the existing columns, dropping any with the same name, then append the new one
		int k = 0;
		for (String string : header) {
			if(!string.equals(columnName)) {
				newHeader[k] = string;
				++k;
			}
		}

		newHeader[k] = columnName;
		// Trims to the slots used; e.g. header [id,b] plus column b copies id, skips b, appends b,
		// giving [id,b] instead of three slots.
		header = Arrays.copyOf(newHeader, k + 1);

		// Existing rows get the first column's name as the value of the new column
		for (Map<String, String> line : data) {
			line.put(columnName, header[0]);
		}
	}

	public List<Map<String, String>> getData() {
		// Returns the live list, so changes made by callers are saved by the next write.
		return data;
	}

	public String[] getHeader() {
		return header;
	}
}
