/*
 * Reads the child executions of one parent for DB2 by overriding only the query text that
 * BasicResultsReader uses; each row carries 14 columns in the order marked beside the SELECT list.
 */
package com.talnoro.ghTester.results.model;

import javax.sql.DataSource;

public class DB2ResultsReader extends BasicResultsReader {

	DB2ResultsReader(final DataSource dataSource) {
		super(dataSource);
	}

	@Override
    protected String fetchChildrenSQL() {
    	// Rows without a detail execution (type null) take their name and unique id from the
    	// scenario tables and their path and test id from the suite tables. Detail rows leave name
    	// and unique id null and use the detail path and unique id instead. The path joins the
    	// parent and item display names, so Tests and Login give /Tests/Login. Column 14 is
    	// non-null only when a note exists, and the single parameter is the parent id.
    	return  "SELECT " + 
    			"e.id, " +  // 1
    			"e.parent_id, " + // 2
    			"e.start_time, " + // 3
    			"e.end_time, " +  // 4
    			"de.type, " + //5 (detail)
    			"de.total_iterations, " + //6 (detail)
    			"de.failed_iterations, " + //7 (detail)
    			"de.failed_count, " + //8 (detail)
    			"de.status, " + //9 (detail) 
    			"CASE WHEN de.type IS NULL " + 
    			"THEN ( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " + 
    			"ELSE NULL END, " + // 10 (name)
    			"CASE WHEN de.type IS NULL " + 
    			"THEN ( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " + 
    			"ELSE NULL END, " + // 11 (unique id)
    			"CASE WHEN de.type IS NULL " + 
    			"THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " + 
    			"ELSE de.path END, " +  // 12 (path)
    			"CASE WHEN de.type IS NULL " + 
    			"THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " + 
    			"ELSE de.uniqueid END, " + // 13 (test id) 
    			"n.execution_id " + // 14
    			" FROM execution e LEFT OUTER JOIN ( " + 
    			"   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, " + 
    			"concat('/' || aip.display, '/' || ai.display) as path, ai.uniqueid" + 
    			"    FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s" + 
    			"    where e.id = de.execution_id " + 
    			"AND de.appmodelitem_id = ai.id " + 
    			"AND ai.appmodeltype_id = at.id " + 
    			"AND e.status_id = s.id " +
    			"AND aip.id = ai.parent_id " + 
    			") de ON de.execution_id = e.id " + 
    			"LEFT OUTER JOIN execution_note n ON e.id = n.execution_id " + 
    			"WHERE e.parent_id = ? ORDER BY id"; 				
	}
}
