package com.talnoro.ghTester.datasource;

/**
 * A generalised base implementation which can be used by DataSources such as the file type based loads.
 */
abstract class AbstractDataSource implements DataSource
{
	private final DataSourceProperties properties;

	/**
	 *
	 * @param properties - the data source properties.
	 */
	public AbstractDataSource(final DataSourceProperties properties){
		this.properties = properties;
	}

	@Override
	public int getColumnCount()
	{
		return getColumns().size();
	}

	@Override
	public final int getColumnIndex(final String columnName) throws ColumnNotFoundException
	{
		// With duplicate names, the first match wins. A missing name becomes
		// ColumnNotFoundException instead of -1.
		final int index = getColumns().indexOf(columnName);
		if (index == -1){
			throw new ColumnNotFoundException(this, columnName);
		}
		return index;
	}

	@Override
	public final String getColumnName(final int columnIndex) throws ColumnNotFoundException
	{
		// A negative or too-large index makes the list throw IndexOutOfBoundsException, which is
		// converted here.
		try{
			return getColumns().get(columnIndex);
		}catch (final IndexOutOfBoundsException ioobe){
			throw new ColumnNotFoundException(this, columnIndex);
		}
	}

	@Override
	public DataSourceProperties getProperties(){
		return this.properties;
	}

	/**
	 * There are no resources to release by default.
	 */
	@Override
	public void close() {
	}

	
}
