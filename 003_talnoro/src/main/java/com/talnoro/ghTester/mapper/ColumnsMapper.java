/*
 * Mapper that keeps the dataset passed to refresh and returns it from getDataset. close shuts down
 * the superclass state first and then the stored dataset, if one is set.
 */
package com.talnoro.ghTester.mapper;

import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.tags.TagDataStore;

public class ColumnsMapper extends Mapper {
	private DataSource m_testDataSet = null;

	@Override
	public void close() {
		super.close();
		
		if(getDataset() != null)
		{
			getDataset().close();
		}
	}

	@Override
	public void refresh(TagDataStore tagDataStore, DataSource dataset) {
		super.refresh(tagDataStore, dataset);
		this.m_testDataSet = dataset;
	}
	
	@Override
	public DataSource getDataset()
	{
		return m_testDataSet;
	}
}
