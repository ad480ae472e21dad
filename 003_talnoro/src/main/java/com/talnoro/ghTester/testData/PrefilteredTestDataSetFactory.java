package com.talnoro.ghTester.testData;

import java.util.Map;

/**
 * Interface allowing the creation of test data sets containing only the rows which match fixed column values.
 * <p>
 * For example, consider a test data set with three columns: a, b and c, holding the following values.
 * 
 * <table border="1">
 * <caption>Test Data</caption>
 * <tr> <th>a</th> <th>b</th> <th>c</th> </tr>
 * <tr> <td>a-1</td> <td>b-1</td> <td>c-1</td> </tr>
 * <tr> <td>a-2</td> <td>b-2</td> <td>c-2</td> </tr>
 * <tr> <td>a-3</td> <td>b-3</td> <td>c-3</td> </tr>
 * <tr> <td>a-4</td> <td>b-4</td> <td>c-4</td> </tr>
 * </table> 
 * 
 * To filter the test data only for rows where column b is set to b-3, the column name and value is passed to the 
 * {@link #createPrefilteredCopy(Map, String[])} method.  The resulting filtered test data set would then look like:
 * 
 * <table border="1">
 * <caption>Test Data</caption>
 * <tr> <th>a</th> <th>b</th> <th>c</th> </tr>
 * <tr> <td>a-3</td> <td>b-3</td> <td>c-3</td> </tr>
 * </table> 
 *
 */
public interface PrefilteredTestDataSetFactory {
	/**
	 * Creates a {@link RandomAccessTestDataSet} which only contains rows which match the given filterValues
	 * @param filterValues a mapping of column name to value. Should not be <code>null</code>.
	 * @param whereClauseColumnsUsed the columns to use to filter the data set
	 * @return a copy of the given test data set where only rows with matching column values are contained in the copy
	 */
	RandomAccessTestDataSet createPrefilteredCopy(Map<String, String> filterValues, String[] whereClauseColumnsUsed);
}
