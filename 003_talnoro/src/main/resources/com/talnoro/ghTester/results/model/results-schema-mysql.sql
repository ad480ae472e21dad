-- Results database schema (MySQL), in its plainest form: the tables and columns that the results
-- writers and readers of com.talnoro.ghTester.results.model use. Run once on an empty database.
CREATE TABLE db_details (property VARCHAR(255) NOT NULL PRIMARY KEY, value VARCHAR(255));
CREATE TABLE project (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE, name VARCHAR(255));
CREATE TABLE appmodeltype (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE appmodelitem (id BIGINT AUTO_INCREMENT PRIMARY KEY, parent_id BIGINT, appmodeltype_id BIGINT NOT NULL, project_id BIGINT NOT NULL,
  uniqueid VARCHAR(255) NOT NULL, display VARCHAR(255), archived CHAR(1),
  UNIQUE (project_id, uniqueid),
  FOREIGN KEY (parent_id) REFERENCES appmodelitem(id), FOREIGN KEY (appmodeltype_id) REFERENCES appmodeltype(id), FOREIGN KEY (project_id) REFERENCES project(id));
CREATE TABLE status (id BIGINT AUTO_INCREMENT PRIMARY KEY, display VARCHAR(64) NOT NULL UNIQUE);
CREATE TABLE execution (id BIGINT AUTO_INCREMENT PRIMARY KEY, parent_id BIGINT, root_id BIGINT, start_time BIGINT, end_time BIGINT,
  environment BIGINT, status_id BIGINT,
  FOREIGN KEY (parent_id) REFERENCES execution(id), FOREIGN KEY (status_id) REFERENCES status(id));
CREATE TABLE execution_label (execution_id BIGINT NOT NULL PRIMARY KEY, label VARCHAR(255), FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE execution_note (execution_id BIGINT NOT NULL PRIMARY KEY, note TEXT, FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE person (id BIGINT AUTO_INCREMENT PRIMARY KEY, username VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE execution_lock (execution_id BIGINT NOT NULL PRIMARY KEY, person_id BIGINT, time BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id), FOREIGN KEY (person_id) REFERENCES person(id));
CREATE TABLE scenario (id BIGINT AUTO_INCREMENT PRIMARY KEY, display VARCHAR(64), uniqueid VARCHAR(255), appmodelitem_id BIGINT,
  FOREIGN KEY (appmodelitem_id) REFERENCES appmodelitem(id));
CREATE TABLE scenario_execution (execution_id BIGINT NOT NULL PRIMARY KEY, scenario_id BIGINT NOT NULL,
  FOREIGN KEY (execution_id) REFERENCES execution(id), FOREIGN KEY (scenario_id) REFERENCES scenario(id));
CREATE TABLE actiontype (id BIGINT AUTO_INCREMENT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE action (id BIGINT AUTO_INCREMENT PRIMARY KEY, appmodelitem_id BIGINT, uniqueid VARCHAR(255), actiontype_id BIGINT, display VARCHAR(128),
  FOREIGN KEY (appmodelitem_id) REFERENCES appmodelitem(id), FOREIGN KEY (actiontype_id) REFERENCES actiontype(id));
CREATE TABLE action_execution (id BIGINT AUTO_INCREMENT PRIMARY KEY, action_id BIGINT, parent_id BIGINT, received LONGBLOB, console LONGBLOB,
  FOREIGN KEY (action_id) REFERENCES action(id), FOREIGN KEY (parent_id) REFERENCES action_execution(id));
CREATE TABLE suite_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, action_execution_id BIGINT, expiration TIMESTAMP NULL,
  FOREIGN KEY (execution_id) REFERENCES execution(id), FOREIGN KEY (appmodelitem_id) REFERENCES appmodelitem(id));
CREATE TABLE detail_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, action_execution_id BIGINT,
  total_iterations INT, failed_iterations TEXT, failed_count INT, username VARCHAR(255),
  FOREIGN KEY (execution_id) REFERENCES execution(id), FOREIGN KEY (appmodelitem_id) REFERENCES appmodelitem(id));
CREATE TABLE test_cycle (id BIGINT AUTO_INCREMENT PRIMARY KEY, display VARCHAR(255), create_date BIGINT, closed_date BIGINT, is_closed CHAR(1),
  execution_id BIGINT, FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE probe_config (execution_id BIGINT NOT NULL, config LONGTEXT, FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE perform_execution (execution_id BIGINT NOT NULL PRIMARY KEY, appmodelitem_id BIGINT, iterations BIGINT, avg_iter_dur BIGINT,
  max_iter_dur BIGINT, transactions BIGINT, avg_trans_dur BIGINT, max_trans_dur BIGINT,
  FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE perform_charts (execution_id BIGINT, chart_name VARCHAR(255) NOT NULL, project_id BIGINT NOT NULL, data LONGTEXT, image1 LONGBLOB, image2 LONGBLOB);
CREATE TABLE agent (id BIGINT AUTO_INCREMENT PRIMARY KEY, url VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE dt (id BIGINT AUTO_INCREMENT PRIMARY KEY, execution_id BIGINT NOT NULL, name VARCHAR(255) NOT NULL, UNIQUE (execution_id, name),
  FOREIGN KEY (execution_id) REFERENCES execution(id));
CREATE TABLE dt_history (id BIGINT AUTO_INCREMENT PRIMARY KEY, agent_id BIGINT, dt_id BIGINT,
  FOREIGN KEY (agent_id) REFERENCES agent(id), FOREIGN KEY (dt_id) REFERENCES dt(id));
CREATE TABLE iter_history (id BIGINT AUTO_INCREMENT PRIMARY KEY, dt_hist_id BIGINT, it_num BIGINT, td_row_num BIGINT, start_time BIGINT,
  end_time BIGINT, duration BIGINT, result INT, FOREIGN KEY (dt_hist_id) REFERENCES dt_history(id));
CREATE TABLE transaction (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL UNIQUE);
CREATE TABLE trans_history (iter_hist_id BIGINT, trans_id BIGINT, start_time BIGINT, end_time BIGINT, duration BIGINT, result INT,
  FOREIGN KEY (iter_hist_id) REFERENCES iter_history(id), FOREIGN KEY (trans_id) REFERENCES transaction(id));
