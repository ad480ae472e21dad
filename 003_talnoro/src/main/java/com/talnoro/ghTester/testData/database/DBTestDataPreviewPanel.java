/*
 * Runs a table name or SQL query against a project's logical database server and shows the result
 * rows in the inherited table. update finds the connection pool for the current environment,
 * replaces tags in the URL, user and driver, and rejects any value that still holds tags. It then
 * runs the query and puts a ResultSetTableModel on m_table. The inherited m_numOfRows both sizes
 * the fetch and caps the rows the table shows, and every tag replacement uses the one project tag
 * store built in the constructor.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DBTestDataPreviewPanel extends DataPreviewPanel {

	private final Project m_project;
	/**
	 * Row count at or above which no fetch size is set; below it the fetch size equals
	 * m_numOfRows.
	 */
	private final int m_fetchLimit = 200;
	/**
	 * Built once per panel from the project and reused by each replaceTags call.
	 */
	private final TagDataStore m_tagDataStore;

	public DBTestDataPreviewPanel(final Project p) {
		m_project = p;
		m_tagDataStore = new ProjectTagDataStore(m_project);
	}

	/**
	 * Returns false when no pool is found for dbServerID or the pool gives no connection, and true
	 * once the table model is set; when isQueryBased is false, inputData is a table name rather
	 * than a query.
	 */
	public boolean update(String inputData, final boolean isQueryBased, final String dbServerID) throws SQLException, ClassNotFoundException, GHException {
		final DbConnectionPool pool = DomainModelUtils.getInstanceForLogical(
				m_project.getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID()),
				dbServerID, m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());
		
		if (pool != null) {

			DbConnectionParameters params = pool.getParameters();

			final String url = replaceTags(params.getURL());
			final String user = replaceTags(params.getUser());
			final String driver = replaceTags(params.getDriverClass());

			// The error names the first dot-separated part of dbServerID, so an ID such as a.b.c
			// sends the user to a.
			if (TagUtils.containsTags(url)) {
				throw new GHException("Database Connection url contains unresolved tag(s):\n\n" + url + "\n\n Please go to \"" + dbServerID.split("\\.")[0] + "\" and correct.");
			}
			if (TagUtils.containsTags(user)) {
				throw new GHException("Database Connection user contains unresolved tag(s):\n\n" + user + "\n\n Please go to \"" + dbServerID.split("\\.")[0] + "\" and correct.");
			}
			if (TagUtils.containsTags(driver)) {
				throw new GHException("Database Connection driver contains unresolved tag(s):\n\n" + driver + "\n\n Please go to \"" + dbServerID.split("\\.")[0] + "\" and correct.");
			}
			
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				conn = pool.getConnection();
				if (conn == null) {
					return false;
				}
				// A table name t becomes the query select * from t.
				if (!isQueryBased) {
					inputData = "select * from " + inputData;
				}
				stmt = conn.createStatement();

				/*
				 * fetch size is not set for odbc drivers.
				 */
				if (m_numOfRows < m_fetchLimit && !driver.contains("sun.jdbc.odbc")) {
					// With m_numOfRows of 50 the fetch size is 50; with 500 the limit of 200 is
					// reached and the driver's own fetch size is kept.
					stmt.setFetchSize(m_numOfRows);
				}
				rs = stmt.executeQuery(inputData);

				//fill rs model
				m_table.setModel(new ResultSetTableModel(rs, FormattingStrategy.DEFAULT));
			} finally {
				// The model is built above while rs is still open; cleanup closes the result set,
				// then the statement, then hands the connection back to the pool, even when the
				// query throws.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				pool.releaseConnection(conn);
			}
			return true;

		} 
		
		return false;
	}

	public TableModel getModel() {
		return m_table.getModel();
	}

	/**
	 * Returns the input unchanged when the replacer yields null or throws, so leftover tags reach
	 * the TagUtils.containsTags checks in update and are reported there.
	 */
	private String replaceTags(final String data) {
		try {
			final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_tagDataStore);
			final Object obj = replacer.processTaggedString(data);
			if (obj == null) {
				return data;
			}
			return String.valueOf(obj);
		} catch (final Exception e) {
			//ignore the exception and just return the data
			return data;
		}
	}

	/**
	 * Table model over a ResultSetModel built with m_numOfRows; getRowCount reports at most
	 * m_numOfRows rows even when the underlying model holds more.
	 */
	private class ResultSetTableModel extends AbstractTableModel {

		private ResultSetModel m_model;

		public ResultSetTableModel(final ResultSet rs, final FormattingStrategy formattingStrategy) throws SQLException {
			buildModel(rs, formattingStrategy);
		}

		@Override
		public int getColumnCount() {
			return m_model.getColumnCount();
		}

		@Override
		public int getRowCount() {
			if (m_model.getRowCount() > m_numOfRows) {
				return m_numOfRows;
			}
			return m_model.getRowCount();
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			return m_model.getValueAt(rowIndex, columnIndex);
		}

		@Override
		public String getColumnName(final int column) {
			return m_model.getColumnName(column);
		}

		private void buildModel(final ResultSet resultSet, final FormattingStrategy formattingStrategy) throws SQLException {
			m_model = new ResultSetModel(resultSet, m_numOfRows, formattingStrategy);
		}

	}

}
