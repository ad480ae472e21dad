/*
 * RefreshCommand holds what is needed to build a cursor from a data source definition and push it
 * into a CursorMapper. The Executor interface lets a component receive a command that it can run
 * later.
 */
package com.talnoro.ghTester.mapper;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.tags.TagDataStore;

import org.eclipse.core.runtime.NullProgressMonitor;

public class RefreshCommand {

    public interface Executor {
        void setRefreshCommand(RefreshCommand command);
    }

    private final TagDataStore store;
    private final DataSourceDefinition definition;
    private final TestDataSetOptions testDataSetOptions;
    private final ViewOptions viewOptions;

	private final CursorMapper target;

    public RefreshCommand(CursorMapper target, TagDataStore store, DataSourceDefinition definition, TestDataSetOptions testDataSetOptions, ViewOptions viewOptions) {
        this.target = target;
        this.store = store;
        this.definition = definition;
        this.testDataSetOptions = testDataSetOptions;
        this.viewOptions = viewOptions;
    }

    /**
     * A NullProgressMonitor is passed, so cursor creation reports no progress.
     */
    public void execute() throws DataSourceException {
    	try {
            Cursor cursor = definition.createCursor(testDataSetOptions, new NullProgressMonitor(), viewOptions);
            target.refresh( store, cursor );
    	}
    	catch(DataSourceException e) {
            // On failure the target is still refreshed, with a null cursor, before the exception
            // is rethrown to the caller.
            target.refresh( store, (Cursor)null );
            throw e;
    	}
	}
}
