/*
 * Swing panel that previews the rows a database test data set returns. update resolves the logical
 * server id to a connection pool for the project's current environment and replaces tags in the
 * pool's URL, user and driver using the project's tag store. It refuses to connect while any of
 * them still contains tags, then runs the SQL from DbDataSource.getSql. The result is loaded into
 * the table through ResultSetTableModel, which builds a ResultSetModel capped at m_numOfRows while
 * the result set is still open; the finally block then closes the result set and statement and
 * releases the connection.
 */
package com.talnoro.ghTester.datasource.database;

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

@SuppressWarnings("serial")
public class DBTestDataPreviewPanel extends DataPreviewPanel {
	private final Project m_project;
	
	public DBTestDataPreviewPanel(Project project) {
		m_project = project;		
		m_tagDataStore = new ProjectTagDataStore(project);
	}

	/**
	 * Returns false when no pool is found or the pool hands out no connection, and true once the
	 * table model has been replaced. Error messages name the part of dbServerID before its first
	 * dot, so "Orders.Main" reports "Orders".
	 */
	public boolean update(String inputData, boolean isQueryBased, String dbServerID) throws SQLException, ClassNotFoundException, GHException {
		
		DbConnectionPool pool = DomainModelUtils.getInstanceForLogical(
				m_project.getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID()),
                dbServerID,
                m_project.getEnvironmentRegistry().getEnvironment(),
                m_project.getApplicationModel());

		if (pool != null) {
			
			DbConnectionParameters params = pool.getParameters();
			
			String url = X_replaceTags(params.getURL());
			String user = X_replaceTags(params.getUser());
			String driver = X_replaceTags(params.getDriverClass());
						
			if ( TagUtils.containsTags(new String [] {url} ) ) {
				throw new GHException("Database Connection url contains unresolved tag(s):\n\n" + url + "\n\n Please go to \""+ dbServerID.split("\\.")[0] +"\" and correct.");
			} else if ( TagUtils.containsTags(new String [] {user} ) ) {
				throw new GHException("Database Connection user contains unresolved tag(s):\n\n" + user + "\n\n Please go to \""+ dbServerID.split("\\.")[0] +"\" and correct.");
			} else if ( TagUtils.containsTags(new String [] {driver} ) ) {
				throw new GHException("Database Connection driver contains unresolved tag(s):\n\n" + driver + "\n\n Please go to \""+ dbServerID.split("\\.")[0] +"\" and correct.");
			}
						
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try
			{
				conn = pool.getConnection();				

				if (conn == null)
	            {
	                return false;
	            }
				
				// The fetch size follows the preview row count only below m_fetchLimit: 50 rows
				// sets 50, while 500 rows leaves the driver's default.
				stmt = conn.createStatement();
				// The fetch size is not set for ODBC drivers
				if(m_numOfRows < m_fetchLimit && !driver.contains("sun.jdbc.odbc"))
					stmt.setFetchSize(m_numOfRows);
				
				String sql = DbDataSource.getSql(isQueryBased, inputData);
						
				rs = stmt.executeQuery(sql);

						
				//Update the GH Table
				m_table.setModel(new ResultSetTableModel(rs,FormattingStrategy.DEFAULT));		
				
			}
			finally
			{
				if(rs != null)
					rs.close();
				if(stmt != null)
					stmt.close();
	            // Runs on every path, including the early return when no connection was obtained.
	            pool.releaseConnection(conn);
			}
	                
	        return true;                
		}

		return false;
		
	}	

    public TableModel getModel()
    {
        return m_table.getModel();
    }
	
    /**
     * Convert the tokens in the string to the corresponding values.
     */
    private String X_replaceTags(final String data)
    {
        // Any failure, or a null result, gives back the input unchanged, so unresolved tags reach
        // the containsTags checks in update.
        try
        {
        	TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_tagDataStore);
        	final Object obj = replacer.processTaggedString(data);
            if (obj == null)
            {
                return data;
            }
            return String.valueOf(obj);
        }
        catch (final Exception e)
        {
            return data;
        }
    }
    
	/**
	 * Built from the project in the constructor and used for every tag replacement.
	 */
	private final TagDataStore m_tagDataStore;
    private final int m_fetchLimit = 200;

	/**
	 * Table model backed by a ResultSetModel that is built once from the result set, so the table
	 * stays readable after the result set is closed.
	 */
	private class ResultSetTableModel extends AbstractTableModel {

		private ResultSetModel m_model;

        public ResultSetTableModel(
            final ResultSet rs,
            final FormattingStrategy formattingStrategy)
            throws SQLException
        {
            X_buildModel(rs, formattingStrategy);
        }

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return m_model.getColumnCount();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			// Caps the visible rows at the preview limit: 120 rows held with m_numOfRows at 100
			// shows 100.
			if(m_model.getRowCount() > m_numOfRows)
				return m_numOfRows;
			else
				return m_model.getRowCount();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return m_model.getValueAt(rowIndex, columnIndex);
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column) {
			return m_model.getColumnName(column);
		}


        private void X_buildModel(ResultSet rs, FormattingStrategy formattingStrategy) throws SQLException
        {
            m_model = new ResultSetModel(rs, m_numOfRows, formattingStrategy);
        }
	}
	



}
