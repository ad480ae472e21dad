-- Results database schema (MySQL), in its plainest form: the tables and columns that the results
-- writers and readers (com.talnoro.ghTester.results.model, testrun.db, performance.db) use. Run once
-- on an empty database. The program names some tables in upper case, so the server keeps table
-- names in lower case (lower_case_table_names=1).
-- The program deletes only execution rows and relies on the rows that hang on them going too
-- (ON DELETE CASCADE); a locked execution (execution_lock) is kept, and the actions of a resource go
-- with it. Other references are plain columns, so that purging a project deletes in the order the
-- program does.
CREATE TABLE db_details (property VARCHAR(255) NOT NULL PRIMARY KEY, value VARCHAR(255));
INSERT INTO db_details (property, value) VALUES ('schema', 'results');
CREATE TABLE project (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE, name VARCHAR(255));
CREATE TABLE appmodeltype (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE appmodelitem (id BIGINT AUTO_INCREMENT PRIMARY KEY, parent_id BIGINT, appmodeltype_id BIGINT NOT NULL, project_id BIGINT NOT NULL,
  uniqueid VARCHAR(255) NOT NULL, display VARCHAR(255), archived CHAR(1), UNIQUE (project_id, uniqueid));
CREATE TABLE status (id BIGINT AUTO_INCREMENT PRIMARY KEY, display VARCHAR(64) NOT NULL UNIQUE);
CREATE TABLE execution (id BIGINT AUTO_INCREMENT PRIMARY KEY, parent_id BIGINT, root_id BIGINT, start_time BIGINT, end_time BIGINT,
  environment BIGINT, status_id BIGINT, FOREIGN KEY (parent_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE execution_label (execution_id BIGINT NOT NULL PRIMARY KEY, label VARCHAR(255),
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE execution_note (execution_id BIGINT NOT NULL PRIMARY KEY, note TEXT, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE person (id BIGINT AUTO_INCREMENT PRIMARY KEY, username VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE execution_lock (execution_id BIGINT NOT NULL PRIMARY KEY, person_id BIGINT, time BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE scenario (id BIGINT AUTO_INCREMENT PRIMARY KEY, display VARCHAR(64), uniqueid VARCHAR(255), appmodelitem_id BIGINT);
CREATE TABLE scenario_execution (execution_id BIGINT NOT NULL PRIMARY KEY, scenario_id BIGINT NOT NULL,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE actiontype (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE action (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, uniqueid VARCHAR(255), actiontype_id BIGINT, display VARCHAR(128),
  FOREIGN KEY (appmodelitem_id) REFERENCES appmodelitem(id) ON DELETE CASCADE);
CREATE TABLE action_execution (id BIGINT AUTO_INCREMENT PRIMARY KEY, action_id BIGINT, parent_id BIGINT, received LONGBLOB, console LONGBLOB,
  FOREIGN KEY (parent_id) REFERENCES action_execution(id) ON DELETE CASCADE);
-- expiration: when the suite run may be deleted, in milliseconds since 1970 (-1 keeps it).
CREATE TABLE suite_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, action_execution_id BIGINT, expiration BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE detail_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, action_execution_id BIGINT,
  total_iterations INT, failed_iterations TEXT, failed_count INT, username VARCHAR(255),
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE probe_config (execution_id BIGINT NOT NULL, config LONGTEXT, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE coverage (execution_id BIGINT NOT NULL, type VARCHAR(255) NOT NULL, bin LONGBLOB,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE VIEW scenario_executions AS SELECT sce.execution_id execution_id, l.label label, u.username lockby, u.time lockdate,
  n.execution_id notes_pk, t.project_id project_pk, t.id suite_pk, t.uniqueid suite_id, t.display suite_name, s.display scenario_name,
  s.uniqueid scenario_id, e.start_time start_time, e.end_time end_time, (SELECT display FROM status WHERE id = e.status_id) status,
  t.expiration expires, e.root_id root_exec_id
  FROM scenario s, scenario_execution sce, execution e LEFT OUTER JOIN execution_label l ON e.id = l.execution_id
  LEFT OUTER JOIN (SELECT sue.execution_id, app.id, app.uniqueid, app.display, app.project_id, sue.expiration
    FROM suite_execution sue, appmodelitem app WHERE sue.appmodelitem_id = app.id) t ON e.id = t.execution_id
  LEFT OUTER JOIN (SELECT el.execution_id, p.username, el.time FROM execution_lock el, person p WHERE el.person_id = p.id) u ON e.id = u.execution_id
  LEFT OUTER JOIN execution_note n ON e.id = n.execution_id
  WHERE e.id = sce.execution_id AND sce.scenario_id = s.id;

-- Test cycles: Y/N flags, dates in milliseconds since 1970.
CREATE TABLE test_cycle (id BIGINT AUTO_INCREMENT PRIMARY KEY, execution_id BIGINT, display VARCHAR(255), comments TEXT, is_closed CHAR(1),
  created_by VARCHAR(255), create_date BIGINT, closed_by VARCHAR(255), closed_date BIGINT);
CREATE TABLE test_cycle_project (id BIGINT AUTO_INCREMENT PRIMARY KEY, test_cycle_id BIGINT NOT NULL, project_id BIGINT NOT NULL,
  joined_date BIGINT, all_environments CHAR(1), allow_external_tools CHAR(1), is_joined CHAR(1));
CREATE TABLE test_cycle_project_env (test_cycle_project_id BIGINT NOT NULL, environment VARCHAR(255));
CREATE TABLE test_cycle_project_user (test_cycle_project_id BIGINT NOT NULL, username VARCHAR(255), joined_date BIGINT);

-- Performance tests.
CREATE TABLE perform_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, iterations BIGINT, avg_iter_dur BIGINT,
  max_iter_dur BIGINT, transactions BIGINT, avg_trans_dur BIGINT, max_trans_dur BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE perform_charts (execution_id BIGINT, chart_name VARCHAR(255) NOT NULL, project_id BIGINT NOT NULL, data LONGTEXT, image1 LONGBLOB, image2 LONGBLOB);
CREATE TABLE agent (id BIGINT AUTO_INCREMENT PRIMARY KEY, url VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE dt (id BIGINT AUTO_INCREMENT PRIMARY KEY, execution_id BIGINT NOT NULL, name VARCHAR(255) NOT NULL, UNIQUE (execution_id, name),
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE dt_history (id BIGINT AUTO_INCREMENT PRIMARY KEY, agent_id BIGINT, dt_id BIGINT, FOREIGN KEY (dt_id) REFERENCES dt(id) ON DELETE CASCADE);
CREATE TABLE iter_history (id BIGINT AUTO_INCREMENT PRIMARY KEY, dt_hist_id BIGINT, it_num BIGINT, td_row_num BIGINT, start_time BIGINT,
  end_time BIGINT, duration BIGINT, result INT, FOREIGN KEY (dt_hist_id) REFERENCES dt_history(id) ON DELETE CASCADE);
CREATE TABLE transaction (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE trans_history (iter_hist_id BIGINT, trans_id BIGINT, start_time BIGINT, end_time BIGINT, duration BIGINT, result INT,
  FOREIGN KEY (iter_hist_id) REFERENCES iter_history(id) ON DELETE CASCADE);
-- Summaries of the performance tests (columns in the order the summary inserts them).
CREATE TABLE tester_seq_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, seq_name VARCHAR(255), time BIGINT);
CREATE TABLE tester_seq_end_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, seq_name VARCHAR(255), time BIGINT);
CREATE TABLE tester_trans_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, trans_name VARCHAR(255), time BIGINT);
CREATE TABLE tester_trans_end_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, trans_name VARCHAR(255), time BIGINT);
CREATE TABLE tester_seq_ts (idx BIGINT, tester_seq_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration DOUBLE, max_duration DOUBLE,
  min_duration DOUBLE, avg_duration_fail DOUBLE, max_duration_fail DOUBLE, min_duration_fail DOUBLE, rate_started DOUBLE, rate_passed DOUBLE,
  rate_failed DOUBLE, rate_timeout DOUBLE, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE tester_seq_end_ts (idx BIGINT, tester_seq_end_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration DOUBLE, max_duration DOUBLE,
  min_duration DOUBLE, avg_duration_fail DOUBLE, max_duration_fail DOUBLE, min_duration_fail DOUBLE, rate_ended DOUBLE, rate_passed DOUBLE,
  rate_failed DOUBLE, rate_timeout DOUBLE, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE tester_trans_ts (idx BIGINT, tester_trans_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration DOUBLE, max_duration DOUBLE,
  min_duration DOUBLE, avg_duration_fail DOUBLE, max_duration_fail DOUBLE, min_duration_fail DOUBLE, rate_started DOUBLE, rate_passed DOUBLE,
  rate_failed DOUBLE, rate_timeout DOUBLE, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE tester_trans_end_ts (idx BIGINT, tester_trans_end_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration DOUBLE,
  max_duration DOUBLE, min_duration DOUBLE, avg_duration_fail DOUBLE, max_duration_fail DOUBLE, min_duration_fail DOUBLE, rate_ended DOUBLE,
  rate_passed DOUBLE, rate_failed DOUBLE, rate_timeout DOUBLE, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
-- Statistics of the test engines.
CREATE TABLE testengine_engine_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, url VARCHAR(255) NOT NULL, time BIGINT);
CREATE TABLE testengine_engine_ts (idx BIGINT, testengine_engine_mrv_id BIGINT, execution_id BIGINT, time BIGINT, db_writes BIGINT,
  thread_pool_usage DOUBLE, threads_used BIGINT, memory_usage DOUBLE, memory_used BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE testengine_seq_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, testengine_engine_mrv_id BIGINT, seq_name VARCHAR(255), time BIGINT);
CREATE TABLE testengine_seq_ts (idx BIGINT, testengine_seq_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration BIGINT, max_duration BIGINT,
  min_duration BIGINT, avg_duration_fail BIGINT, max_duration_fail BIGINT, min_duration_fail BIGINT, rate_started DOUBLE, rate_completed DOUBLE,
  FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
CREATE TABLE testengine_trans_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY, testengine_engine_mrv_id BIGINT, trans_name VARCHAR(255), time BIGINT);
CREATE TABLE testengine_trans_ts (idx BIGINT, testengine_trans_mrv_id BIGINT, execution_id BIGINT, time BIGINT, avg_duration BIGINT,
  max_duration BIGINT, min_duration BIGINT, avg_duration_fail BIGINT, max_duration_fail BIGINT, min_duration_fail BIGINT, rate_started DOUBLE,
  rate_passed DOUBLE, rate_failed DOUBLE, rate_timeout DOUBLE, FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
-- Log measurements: 10 attributes (counter_details ids and values), 10 numeric and 10 text counters.
CREATE TABLE counter_details (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL, type VARCHAR(32));
CREATE TABLE logmeasurement_mrv (id BIGINT AUTO_INCREMENT PRIMARY KEY,
  attr_id_1 BIGINT, attr_val_1 VARCHAR(255), attr_id_2 BIGINT, attr_val_2 VARCHAR(255), attr_id_3 BIGINT, attr_val_3 VARCHAR(255),
  attr_id_4 BIGINT, attr_val_4 VARCHAR(255), attr_id_5 BIGINT, attr_val_5 VARCHAR(255), attr_id_6 BIGINT, attr_val_6 VARCHAR(255),
  attr_id_7 BIGINT, attr_val_7 VARCHAR(255), attr_id_8 BIGINT, attr_val_8 VARCHAR(255), attr_id_9 BIGINT, attr_val_9 VARCHAR(255),
  attr_id_10 BIGINT, attr_val_10 VARCHAR(255));
CREATE TABLE logmeasurement_ts (idx BIGINT AUTO_INCREMENT PRIMARY KEY, logmeasurement_mrv_id BIGINT, execution_id BIGINT, time BIGINT,
  ctr_id_1 BIGINT, ctr_val_1 DOUBLE, ctr_id_2 BIGINT, ctr_val_2 DOUBLE, ctr_id_3 BIGINT, ctr_val_3 DOUBLE, ctr_id_4 BIGINT, ctr_val_4 DOUBLE,
  ctr_id_5 BIGINT, ctr_val_5 DOUBLE, ctr_id_6 BIGINT, ctr_val_6 DOUBLE, ctr_id_7 BIGINT, ctr_val_7 DOUBLE, ctr_id_8 BIGINT, ctr_val_8 DOUBLE,
  ctr_id_9 BIGINT, ctr_val_9 DOUBLE, ctr_id_10 BIGINT, ctr_val_10 DOUBLE,
  strctr_id_1 BIGINT, strctr_val_1 VARCHAR(255), strctr_id_2 BIGINT, strctr_val_2 VARCHAR(255), strctr_id_3 BIGINT, strctr_val_3 VARCHAR(255),
  strctr_id_4 BIGINT, strctr_val_4 VARCHAR(255), strctr_id_5 BIGINT, strctr_val_5 VARCHAR(255), strctr_id_6 BIGINT, strctr_val_6 VARCHAR(255),
  strctr_id_7 BIGINT, strctr_val_7 VARCHAR(255), strctr_id_8 BIGINT, strctr_val_8 VARCHAR(255), strctr_id_9 BIGINT, strctr_val_9 VARCHAR(255),
  strctr_id_10 BIGINT, strctr_val_10 VARCHAR(255), FOREIGN KEY (execution_id) REFERENCES execution(id) ON DELETE CASCADE);
