package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.CreateCursorJob;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;

import java.awt.Component;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;

public class CursorUtils {
	 /**
	  * Get a cell of a row as a String object.
	  * @param row
	  * @param column
	  * @return A string representing the cell. If the row is null, an empty string will be returned, <br>
	  *         if the cell is null, null will be returned, otherwise the result of toString() on the cell.
	  */
	public static String getString(Object[] row, int column) throws ColumnNotFoundException {
		// A column outside the row surfaces as ArrayIndexOutOfBoundsException from the array
		// access.
		if (row != null) {
			Object o = row[column];
			return (o != null) ? o.toString() : null;
		}
		return "";
	}
	
	/**
	 * Fetch a Cursor representing the test data from the provided TestDataDefinition.
	 * 
	 * This will block whilst the TestDataDefinition is open in order to fetch the test
	 * data you need.
	 * 
	 * Closing of the returned cursor is the responsibility of the caller.
	 * 
	 * @param parent
	 *            Component for associating dialogs.
	 * @param td
	 *            Test data definition to process.
	 * @param options
	 *            The options for the test data set.
	 * @param monitor
	 *            Not used.
	 * @param fetchRows
	 * 			  The number of rows to fetch, a value of <code>-1</code> will fetch all rows.
	 * @return The representative {@link Cursor}, or <code> null </code> if none was created.
	 */
	public static Cursor fetchLimitedCursorForTestData(Component parent,
			TestDataDefinition td, TestDataSetOptions options, int fetchRows,
			IProgressMonitor monitor) {
		// Filled in by CreateCursorJob. It stays null if the job sets nothing, which gives the
		// null return.
		Holder<Cursor> item = new Holder<Cursor>();

		final ProgressDialog dialog = new ProgressDialog(parent, new JobInfo(
				GHMessages.CursorUtils_processingTestDataSet,
				GHMessages.CursorUtils_waitWhilstUnderlyingTestDataProcessed, null));

		dialog.setDelay(1000, -1);

		// Blocks until the job finishes, so item.value is read only after it completes.
		dialog.invokeAndWait(new CreateCursorJob(td, options, item, fetchRows));
		return item.value;
	}
	
	/**
	 * Fetch a Cursor representing all the test data from the provided EditableResource.
	 * 
	 * This will block whilst the {@link EditableResource} is open in order to fetch the test
	 * data you need.
	 * 
	 * Closing of the returned cursor is the responsibility of the caller.
	 * 
	 * @param parent
	 *            Component for associating dialogs.
	 * @param resource
	 *            Resource definition to process.
	 * @param options
	 *            The options for the test data set.
	 * @param monitor
	 *            Not used.
	 * @return The representative {@link Cursor}.
	 * @throws Exception if the resource is not a test data set or no cursor was created.
	 */
	public static Cursor fetchCursorForEditableResource(Component parent,
			final EditableResource resource, final TestDataSetOptions options, final IProgressMonitor monitor) throws Exception {
		// -1 asks for every row.
		return fetchLimitedCursorForEditableResource(parent, resource, options, -1, monitor);
	}

	/**
	 * Fetch a Cursor representing the test data from the provided EditableResource.
	 * 
	 * This will block whilst the {@link EditableResource} is open in order to fetch the test
	 * data you need.
	 * 
	 * Closing of the returned cursor is the responsibility of the caller.
	 * 
	 * @param parent
	 *            Component for associating dialogs.
	 * @param resource
	 *            Resource definition to process.
	 * @param options
	 *            The options for the test data set.
	 * @param monitor
	 *            Not used.
	 * @param fetchRows
	 * 			  The number of rows to fetch, a value of <code>-1</code> will fetch all rows.
	 * @return The representative {@link Cursor}.
	 * @throws Exception if the resource is not a test data set or no cursor was created.
	 */
	public static Cursor fetchLimitedCursorForEditableResource(Component parent,
			final EditableResource resource, final TestDataSetOptions options, final int fetchRows, final IProgressMonitor monitor) throws Exception {
		// Any other resource type, and a null cursor, both end in the same exception message.
		if (resource instanceof TestDataDefinition) {
			Cursor item = null;
			TestDataDefinition td = (TestDataDefinition) resource;
	
			item = fetchLimitedCursorForTestData(parent, td, options, fetchRows, monitor);
			if (item == null) {
				throw new Exception("The resource at the specified path was not a valid test data set!");
			}
			
		    return item;
		}
	
		throw new Exception("The resource at the specified path was not a valid test data set!");
	}
}
