package com.hcl.products.onetest.datasets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Opens the data sets of this machine. */
public final class DataSetFactory {

	private DataSetFactory() {
	}

	/** @param identifier the path of the data set's CSV file */
	public static DataSet getDataSet(String identifier) throws DataSetException {
		final Path file = Paths.get(identifier);
		if (!Files.isRegularFile(file)) {
			throw new DataSetException("No data set at " + identifier, null);
		}
		return new DataSet(file);
	}
}
