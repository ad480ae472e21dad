/*
 * Supplies the SQL Server form of the query that lists the child executions of one parent
 * execution by overriding fetchChildrenSQL from BasicResultsReader. Each row joins the execution's
 * times with optional detail, scenario or suite names and a note marker.
 */
package com.talnoro.ghTester.results.model;

import javax.sql.DataSource;

public class MSSQLResultsReader extends BasicResultsReader {
    /**
     * Package-private, so only code in this package or a same-package subclass can create it; the
     * data source passes straight to the superclass.
     */
    MSSQLResultsReader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected String fetchChildrenSQL() {
        // The single ? is the parent execution id. An execution with no detail_execution row has a
        // null de.type, so the four CASE columns fall back to scenario and suite lookups. With a
        // detail row, the scenario columns are NULL and the path is built with SQL Server's +
        // concatenation, such as '/Suite/Test'. The outer joins keep executions that have no
        // detail or note, and n.execution_id is null when there is no note.
        return "SELECT e.id, e.parent_id, e.start_time, " +
                "e.end_time, " +
                "de.type, " +
                "de.total_iterations, " +
                "de.failed_iterations, " +
                "de.failed_count, " +
                "de.status, " +
                "CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
                "CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
                "CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
                "CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
                "n.execution_id " +
                " FROM execution e LEFT OUTER JOIN (   " +
                " SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, '/'+aip.display+'/'+ai.display as path, ai.uniqueid " +
                "   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s " +
                "   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
                ") de ON de.execution_id = e.id " +
                "LEFT OUTER JOIN execution_note n ON e.id = n.execution_id " +
                "WHERE e.parent_id = ? " +
                "ORDER BY id";
    }
}
