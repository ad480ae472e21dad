package com.talnoro.ghTester.results.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.results.model.AbstractDeleteInstancesJob.DeletionCriteria;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp2.BasicDataSource;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The performance runs that deleting a project's results up to a date picks, from an H2 database
 * in MySQL mode that holds the shipped results schema.
 */
class DeleteProjectInstancesJobTest {

	@Test
	void performanceRunsOfAnOpenTestCycleAreKept() throws Exception {
		try (BasicDataSource dataSource = new BasicDataSource()) {
			dataSource.setDriverClassName("org.h2.Driver");
			dataSource.setUrl("jdbc:h2:mem:deleteProject;MODE=MySQL;NON_KEYWORDS=VALUE,TRANSACTION,TIME,RESULT;DB_CLOSE_DELAY=-1");
			try (Connection cn = dataSource.getConnection();
					InputStreamReader schema = new InputStreamReader(AbstractResultsWriter.class.getResourceAsStream("results-schema-mysql.sql"), StandardCharsets.UTF_8);
					Statement st = cn.createStatement()) {
				RunScript.execute(cn, schema);
				st.execute("INSERT INTO project (id, uniqueid, name) VALUES (1, 'project-1', 'Shop')");
				st.execute("INSERT INTO appmodeltype (id, uniqueid) VALUES (1, 'performance_test_resource')");
				st.execute("INSERT INTO appmodelitem (id, appmodeltype_id, project_id, uniqueid) VALUES (1, 1, 1, 'perf-1')");
				// executions 1 and 2 are the open and the closed test cycle; 3 and 4 are runs in them, 5 is a run of its own
				st.execute("INSERT INTO execution (id, parent_id, start_time) VALUES (1, NULL, 100), (2, NULL, 100), (3, 1, 200), (4, 2, 200), (5, NULL, 200)");
				st.execute("INSERT INTO test_cycle (execution_id, display, is_closed) VALUES (1, 'Open', 'N'), (2, 'Closed', 'Y')");
				st.execute("INSERT INTO perform_execution (execution_id, appmodelitem_id) VALUES (3, 1), (4, 1), (5, 1)");
			}

			final DeleteProjectInstancesJob job = new DeleteProjectInstancesJob(dataSource, new Date(1000), "project-1", DeletionCriteria.IgnorePolicies);
			final List<Long> ids = new ArrayList<>();
			for (Object id : job.getPerformanceInstanceIds()) {
				ids.add(((Number) id).longValue());
			}
			ids.sort(null);

			assertEquals(List.of(4L, 5L), ids);
		}
	}
}
