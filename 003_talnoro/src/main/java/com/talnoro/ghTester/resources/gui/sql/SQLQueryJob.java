/*
 * Runs a SQL query as an Eclipse background job and turns its result set into an
 * SQLSelectDataModel, which callers read with getModel once the job has finished. run finds the
 * connection pool for the configured server in the project's current environment and replaces tags
 * in the query text from the tag data store. It then runs the query as a callable or a plain
 * statement, limited to maxRows, and passes the rows through the mapper into the model. The
 * running statement is kept in a volatile field, so canceling, called from another thread, can
 * abort it. setMaxRows belongs before scheduling; otherwise the limit stays 0, which JDBC treats
 * as no limit.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.resources.sql.CustomFormattingStrategy;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.oracle.OracleTimeZone;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

public final class SQLQueryJob extends Job {
	/**
	 * Passed to the Job constructor as the job's name.
	 */
	private static String SQL_QUERY_JOB_ID = GHMessages.SQLQueryJob_sqlQueryAction;

	private final String m_query;
	private final boolean m_isCallableStatement;
	private final String m_dbServerID;
	private final Project m_project;
	private final TagDataStore m_tds;
	/**
	 * Volatile because the job thread writes it and canceling reads it from the thread that asks
	 * for cancellation.
	 */
	private volatile Statement m_cancelableStatement;
	/**
	 * Stays null until buildModel finishes; reads and writes are guarded by this object's lock.
	 */
	private SQLSelectDataModel m_model;
	private final Function<ResultSet, ResultSet> m_mapper;

	private int maxRows;

	public SQLQueryJob(String query, boolean isCallableStatement, String dbServerID, Project project, TagDataStore tds, Function<ResultSet, ResultSet> mapper) {
		super(SQL_QUERY_JOB_ID);
		m_query = query;
		m_isCallableStatement = isCallableStatement;
		m_dbServerID = dbServerID;
		m_project = project;
		m_tds = tds;
		m_mapper = mapper;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The registry is chosen by the environment ID the project currently has active.
		DbConnectionPoolRegistry r = m_project.getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID());


		// Maps the logical server ID to the pool instance for the current environment; if none is
		// found, the job fails before any connection is opened.
		DbConnectionPool dbp = DomainModelUtils.getInstanceForLogical(r, m_dbServerID, m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());
		if(dbp == null) {
			return new JobStatus(IStatus.ERROR, this, GHMessages.SQLQueryJob_unableToLoadDriver);
		}

		Connection conn = null;
		try {
			conn = dbp.getConnection();
			if (conn != null) {
	            Statement statement = null;

				try {
	                OracleTimeZone.setTimeZone(conn);

					ResultSet rs;
					if(m_isCallableStatement) {
					    statement = conn.prepareCall(X_getTagReplacedQuery(m_query, m_tds));
					    m_cancelableStatement = statement;
					    // A limit of 0 means no row limit to JDBC.
					    statement.setMaxRows(maxRows);
					    rs = ((CallableStatement)statement).executeQuery();
					}else{
					    statement = conn.createStatement();
					    m_cancelableStatement = statement;
					    statement.setMaxRows(maxRows);
						rs = statement.executeQuery(X_getTagReplacedQuery(m_query, m_tds));
					}

					// This is set before executeQuery as well, so canceling() reaches the
					// statement while the query runs and while the model is being built.
					m_cancelableStatement = statement;

					// The result set is closed even when building the model throws or is
					// cancelled.
					try {
					    buildModel(monitor, dbp, rs);
					} finally {
					    rs.close();
					}
					// A cancel during model building ends the job as cancelled rather than OK.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}

					return new JobStatus(IStatus.OK, this, GHMessages.SQLQueryJob_sucessfullyExecutedBuilt);
				} finally {
				    if (statement != null) {
				        statement.close();
				    }
					dbp.releaseConnection(conn);
				}
			}
		} catch (OperationCanceledException oce) {
			// Rethrown so the Job framework records a cancellation; the general catch below would
			// otherwise turn it into an ERROR status.
			throw oce;
		} catch (Exception e) {
			// SQLExceptions, a TagNotFoundException from tag replacement and other failures all
			// become an ERROR status carrying the exception message.
			return new JobStatus(IStatus.ERROR, this, e.getMessage());
		}
		// Reached only when the pool hands back a null connection.
		return new JobStatus(IStatus.ERROR, this, GHMessages.SQLQueryJob_couldNotExecuteAction);
	}

	private void buildModel(IProgressMonitor monitor, DbConnectionPool dbp, ResultSet rs) throws SQLException {
        // need to load the table model
        SQLSelectDataModel model = new SQLSelectDataModel();
    	model.reload(m_mapper.apply(rs), monitor, new CustomFormattingStrategy(dbp.getParameters()));

		// Publishing under the same lock as getModel means a reader on another thread sees either
		// null or the fully built model.
		synchronized(this) {
	        m_model = model;
		} // synchronized
	}

	/**
	 * Every tag in the query is resolved against the tag data store; an unknown tag throws
	 * TagNotFoundException, which run reports as an error.
	 */
	private String X_getTagReplacedQuery(String query, TagDataStore tds) throws TagNotFoundException {
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
		// valueOf(Object) turns a null result into "null" instead of a
		// NullPointerException.
		return String.valueOf(replacer.processTaggedString(query));
	}

	public synchronized SQLSelectDataModel getModel() {
		return m_model;
	}

	@Override
	public void canceling() {
		if(m_cancelableStatement != null) {
			try {
				if(!m_cancelableStatement.isClosed()) {
					m_cancelableStatement.cancel();
				}
			}
			catch(SQLException e) {
				Logger.getLogger(SQLQueryJob.class.getName()).log(Level.WARNING, GHMessages.SQLQueryJob_errOccuredWhileTryingToCancel, e);
			}
		}
	}

    /**
     * For example, "250" gives 250, a blank or null value gives 100, and a non-numeric value such
     * as "abc" throws NumberFormatException.
     */
    public void setMaxRows(String maxRows) {
        if(StringUtils.isBlankOrNull(maxRows)) {
            this.maxRows =100;
        } else {
            this.maxRows = Integer.parseInt(maxRows);
        }
    }
}
