/*
 * Keeps the data source given to refresh in a field and closes that source when the mapper is
 * closed.
 */
package com.talnoro.ghTester.mapper;

import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.tags.TagDataStore;

public class TestDataSetTagMapper extends AbstractTagMapper {

	private DataSource m_testDataSet = null;
	
	@Override
	public void close() {
		super.close();
	
		if (getDataset() != null ) {
			getDataset().close();
		}
	}
	
	@Override
	public void refresh( TagDataStore tagDataStore, DataSource dataset) {
		super.refresh(tagDataStore, dataset);
		// This is set after super.refresh, so any getDataset call made within that call still
		// returns the previous source.
		m_testDataSet = dataset;
	}
	

	@Override
	public DataSource getDataset() {
		return m_testDataSet;
	}
}
