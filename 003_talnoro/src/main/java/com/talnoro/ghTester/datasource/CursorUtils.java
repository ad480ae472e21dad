package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.CreateCursorJob;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;

import java.awt.Component;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;

public class CursorUtils {

     /**
      * Returns the String value of a cell.
      *
      * @param row    The row to get the value from.
      * @param column The column index of the cell to get the value of.
      * @return The String value of the cell, <code>null</code> if the
      * value of the cell is <code>null</code> and an empty String if
      * <code>row</code> is <code>null</code>
      */
     public static String getString(final Object[] row, final int column) throws ColumnNotFoundException {
          // A null row gives "" but a null cell gives null, so callers must handle both results.
          // An index outside the row throws ArrayIndexOutOfBoundsException from the array access.
          String result;
          if (row != null) {
               final Object o = row[column];
               result = o != null ? o.toString() : null;
          } else {
               result = "";
          }
          return result;
     }

     public static Cursor fetchLimitedCursorForTestData(final Component parent, final DataSourceDefinition td, final TestDataSetOptions options, final int fetchRows, final IProgressMonitor monitor) {
     	return fetchLimitedCursorForTestData(parent,td,options,fetchRows,monitor, false);
     }
     
     public static Cursor fetchLimitedCursorForTestData(final Component parent, final DataSourceDefinition td, final TestDataSetOptions options, final int fetchRows, final IProgressMonitor monitor, boolean runNowInCurrentThread) {
          // The holder lets the job hand back its cursor. If the job stores nothing, null is
          // returned.
          final Holder<Cursor> item = new Holder<>();
         // On this path the job runs on the caller's thread and reports to the given monitor.
         if (runNowInCurrentThread){
             final CreateCursorJob job =
                 new CreateCursorJob(td, options, item, fetchRows);
         
             job.runNowInCurrentThread(monitor);
         }else{
        	  // On this path the monitor argument is not used; the progress dialog runs the job
        	  // instead, and item.value is read after invokeAndWait returns.
        	  final ProgressDialog dialog = new ProgressDialogBuilder(new JobInfo(GHMessages.CursorUtils_processingTestDataSet,
                                                                              GHMessages.CursorUtils_waitWhilstUnderlyingTestDataProcessed, null))
        	  .parent(parent).delays(1000, -1).build();
              dialog.invokeAndWait(new CreateCursorJob(td, options, item, fetchRows));
         }
          return item.value;
     }

     public static Cursor fetchCursorForEditableResource(final Component parent, final EditableResource er, final TestDataSetOptions options, final IProgressMonitor monitor) throws Exception {
    	 // Delegates with fetchRows set to -1 and without running in the current thread.
    	 return fetchLimitedCursorForEditableResource(parent, er, options, -1, monitor, false);
     }
     
     public static Cursor fetchCursorForEditableResource(final Component parent, final EditableResource er, final TestDataSetOptions options, final IProgressMonitor monitor, boolean runNowInCurrentThread) throws Exception {
    	 return fetchLimitedCursorForEditableResource(parent, er, options, -1, monitor, runNowInCurrentThread);
     }
     
     public static Cursor fetchLimitedCursorForEditableResource(final Component parent, final EditableResource er, final TestDataSetOptions options, final int fetchRows, final IProgressMonitor monitor) throws Exception {
         return fetchLimitedCursorForEditableResource(parent,er,options,fetchRows,monitor, false);
    }
    
    public static Cursor fetchLimitedCursorForEditableResource(final Component parent, final EditableResource er, final TestDataSetOptions options, final int fetchRows, final IProgressMonitor monitor, boolean runNowInCurrentThread)
         throws Exception {
    	// A resource that is not a DataSourceDefinition and a null cursor both raise the same
    	// exception message.
    	if (er instanceof DataSourceDefinition){
    		Cursor item = null;
 			final DataSourceDefinition td = (DataSourceDefinition)er;
 			item = fetchLimitedCursorForTestData(parent, td, options, fetchRows, monitor, runNowInCurrentThread);
 			if( item == null )
 			  throw new Exception( "The resource at the specified path was not a valid test data set!" );
    		return item;
 		}
    	throw new Exception ("The resource at the specified path was not a valid test data set!");
     }
}
