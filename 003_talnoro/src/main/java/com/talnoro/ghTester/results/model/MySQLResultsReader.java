/*
 * Supplies MySQL-specific SQL text to BasicResultsReader: a derived table listing each scenario
 * execution with its label, lock, note, suite and status details, and a parameterized query for
 * the child executions of one parent. Both are plain strings built here, and the caller's alias is
 * the only value spliced in.
 */
package com.talnoro.ghTester.results.model;

import javax.sql.DataSource;

public class MySQLResultsReader extends BasicResultsReader {

	 MySQLResultsReader(DataSource ds) {
		super( ds);
	}

	@Override
	protected String getScenarioExecutionsSQL(String alias) {
		// A null alias falls back to "scenario_executions", so the derived table always gets a
		// name.
		if (alias == null)
			alias = "scenario_executions";
		// The whole SELECT is wrapped in parentheses so the result can be used as a derived table
		// in a FROM clause, with the alias appended after the closing bracket.
		StringBuilder sql = new StringBuilder("(")
		.append("SELECT sce.execution_id execution_id,")
		.append(" l.label label,")
		.append(" u.username lockby,")
		.append(" u.time lockdate,")
		.append(" n.execution_id notes_pk,")
		.append(" t.project_id project_pk,")
		.append(" t.id suite_pk,")
		.append(" t.uniqueid suite_id,")
		.append(" t.display suite_name,")
		.append(" s.display scenario_name,")
		.append(" s.uniqueid scenario_id,")
		.append(" e.start_time start_time,")
		.append(" e.end_time end_time, ")
		.append(" (SELECT display FROM status WHERE id = e.status_id) status,")
		.append(" t.expiration expires, ")
		.append(" e.root_id root_exec_id")
		.append(" FROM scenario s, scenario_execution sce,")
		.append(" execution e LEFT OUTER JOIN execution_label l ON e.id = l.execution_id")
		.append(" LEFT OUTER JOIN (")
		.append("  SELECT sue.execution_id, app.id, app.uniqueid, app.display, app.project_id, sue.expiration")
		.append(" FROM suite_execution sue, appmodelitem app WHERE sue.appmodelitem_id = app.id) t ON e.id = t.execution_id")
		.append(" LEFT OUTER JOIN (")
		.append(" SELECT el.execution_id, p.username, el.time FROM execution_lock el, person p WHERE el.person_id = p.id) u ON e.id = u.execution_id")
		.append(" LEFT OUTER JOIN execution_note n ON e.id = n.execution_id")
		.append(" WHERE e.id = sce.execution_id AND sce.scenario_id = s.id) ")
		.append(alias)//alias needed by MySQL & MS SQL server!
		;

		return sql.toString();
	}

	@Override
	protected String fetchChildrenSQL() {
		// Takes one JDBC parameter, the parent execution id. Without a detail row (de.type null)
		// the name and id columns come from the scenario and suite tables. With a detail row they
		// come from the detail path, such as "/Parent/Item" built by concat, and from the item's
		// uniqueid.
		return "SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
		"CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
		"CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
		"CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
		"CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
		"n.execution_id " +
		" FROM execution e" +
		" LEFT OUTER JOIN ( " +
		"   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, concat('/',aip.display,'/',ai.display) as path, ai.uniqueid " +
		"   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s " +
		"   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
		") de ON de.execution_id = e.id " +
		"LEFT OUTER JOIN execution_note n ON e.id = n.execution_id " +
		"WHERE e.parent_id = ? " +
		"ORDER BY id";
	}

}
