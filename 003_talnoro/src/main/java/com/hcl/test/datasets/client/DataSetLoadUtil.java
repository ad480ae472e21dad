package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetFactory;

import java.nio.file.Path;

/** Fetches a server's data set into a directory and opens it. */
public final class DataSetLoadUtil {

	private DataSetLoadUtil() {
	}

	/**
	 * @param overwrite whether a copy already in the directory is fetched again
	 * @return the data set, or null where the server has none of that ID
	 */
	public static DataSet loadFile(DSRestClientConfig config, String directory, String datasetId, boolean overwrite)
			throws DataSetException {
		final Path file = new DSRestClient(config, directory, datasetId, overwrite).fetch();
		return file == null ? null : DataSetFactory.getDataSet(file.toString());
	}
}
