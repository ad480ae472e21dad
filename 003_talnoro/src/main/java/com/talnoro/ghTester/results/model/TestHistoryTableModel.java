/*
 * Adapts a list of executed test records into a table model with one row per record and columns
 * defined by the TestHistoryTableColumns enum. Cell values are read from each record and its
 * result each time they are requested. getColumnClass reports which columns hold dates, job states
 * or integer counts, so the table can treat those cells by type.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

import java.sql.Date;
import java.util.List;

public class TestHistoryTableModel extends AbstractListTableModel<ExecutedTestDetails>{
    private static final long serialVersionUID = -9140265295469152745L;
    
    public TestHistoryTableModel(List<ExecutedTestDetails> testHistoryData){
        super(testHistoryData);
    }

    @Override
    public int getColumnCount() {
        // The column count follows the enum, so adding a constant adds a column, and getColumn
        // maps each index to one of those constants.
        return TestHistoryTableColumns.values().length;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ExecutedTestDetails rowData = getBacking().get(rowIndex);
        // Index -1 is not a real column: it returns the whole row record to callers that need more
        // than one cell.
        if (columnIndex == -1){
            return rowData;
        }
        
        TestHistoryTableColumns column = TestHistoryTableColumns.getColumn(columnIndex);
        
        switch(column){
            case SUITE_NAME:
                // This column shows the root suite's label, while the scenario column below uses
                // the immediate parent; each yields null when that link is absent.
                ExecutedSuiteDetails rootDetails = AbstractExecutedResourceDetails.getRootSuiteDetails(rowData);
                
                return rootDetails == null ? null : rootDetails.getDisplayLabel();
                
            case SCENARIO_NAME:
                AbstractExecutedResourceDetails testScenarioDetails = rowData.getParent();
                return testScenarioDetails == null ? null : testScenarioDetails.getName();
                
            case ENVIRONMENT:
                return rowData.getEnvironmentDisplayName();
                
            case EXECUTION_DATE:
                // java.sql.Date reads the start time as milliseconds since the epoch, which
                // matches the Date class reported for this column.
                return new Date(rowData.getResult().getStartTime());
                
            case NOTES:
                return rowData.hasNotes();
                
            case STATUS:
                return rowData.getResult().getOverallStatus();
                
            case TOTAL_ITERATIONS:
                return rowData.getResult().getNumOfIterations();
                
            case PASSED_ITERATIONS:
                return rowData.getResult().getNumOfPasses();
                
            case FAILED_ITERATIONS:
                return rowData.getResult().getNumOfFails();
        }

        return null;
    }
    
    @Override
    public String getColumnName(int column) {
        TestHistoryTableColumns tableColumn = TestHistoryTableColumns.getColumn(column);
        return tableColumn.getName();
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        TestHistoryTableColumns column = TestHistoryTableColumns.getColumn(columnIndex);
        switch(column){
            case EXECUTION_DATE:
                return Date.class;
            case STATUS:
                return JobState.class;
            case TOTAL_ITERATIONS:
            case PASSED_ITERATIONS:
            case FAILED_ITERATIONS:
                return Integer.class;
        }
        // Unlisted columns such as names, environment and notes fall back to the superclass.
        return super.getColumnClass(columnIndex);
    }

    public ExecutedTestDetails get(int tableRow) {
        return getBacking().get(tableRow);
    }

}
