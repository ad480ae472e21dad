/*
 * Resolves a data set path to a Cursor for expression evaluation. The path is matched as a pattern
 * among the data sources of the project's application model, and the matched item's editable
 * definition opens a cursor. The cursor's options come from the context's tag data store and
 * environment id. Lookup and creation failures, and a null cursor, all surface as ParseException,
 * so callers handle one exception type.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.expressions.CursorProvider;
import com.talnoro.ghTester.expressions.ParseException;

import org.eclipse.core.runtime.NullProgressMonitor;

class CursorProviderHandler implements CursorProvider {

	private final TestContext m_context;

	public CursorProviderHandler(TestContext context) {
		m_context = context;
	}

	@Override
	public Cursor getCursor(String dataSetPath) {
		IApplicationItem dataSource = X_getDataSource(dataSetPath);
		// The cast expects the resource found under the item's ID to be a data source definition.
		DataSourceDefinition td = (DataSourceDefinition) m_context.getProject().getApplicationModel().getEditableResource(dataSource.getID());
		try {
			// A NullProgressMonitor is passed, so cursor creation reports no progress.
			Cursor set = td.createCursor(TestDataSetOptions.createFromEnvironment(m_context.getTagDataStore(), m_context.getEnvironment().getId()), new NullProgressMonitor());
			if (set != null) return set;
		} catch (DataSourceException e) {
			throw new ParseException(e);
		}
		// Reached only when createCursor returns null without throwing.
		throw new ParseException("The resource at the specified path was not a valid test data set!"); //$NON-NLS-1$
	}

	private IApplicationItem X_getDataSource(String dataSetPath) {
		IApplicationModel model = m_context.getProject().getApplicationModel();
		ApplicationModelUtils.GetItemStrategy category = ApplicationModelUtils.DataSources;
		String pattern = dataSetPath;
		try {
			// Model errors from the lookup are wrapped in ParseException, as in getCursor.
			return ApplicationModelUtils.getSingleMatchedItem(model, category, pattern);
		} catch (ApplicationModelException e) {
			throw new ParseException(e);
		}
	}
}
