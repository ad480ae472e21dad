/*
 * Defines the test metrics browser branch by borrowing a pooled connection and creating a
 * statement from it. If either step throws, the branch node is marked as an error. Both resources
 * are closed or released afterwards, and no counter groupings are reported.
 */
package com.talnoro.ghviewer.plugins.testmetrics;

import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Browser branch for the test metrics datasource.
 */
public class GHTesterRunAnalysisDatasourceBrowserBranch implements IDatasourceBrowserBranch {

	public void defineBrowserBranch(
			IDatasourceBrowserNode branchNode,
			DbConnectionPool connectionPool,
			IDateFormatFactory p_dateFormatFactory) {

		// Retrieve the connection 
		Connection cn     = null;
		Statement  stmt   = null;
		
		try {
			
			cn    = connectionPool.getConnection();
			stmt = cn.createStatement();
			
		} catch (Exception e) {
			
			// Any exception while getting the connection or the statement marks the node as failed
			// instead of propagating.
			branchNode.setAsError("Failed to build nodes");			
		
		} finally {

			if (stmt != null) {
				try {
					// A failure while closing is swallowed so that the connection is still
					// released below.
					stmt.close();
				} catch (Exception ex) {
				}
			}
			if (cn != null) {
				connectionPool.releaseConnection(cn);
			}
		}
	}

	@Override
	public String[] getCounterGroupings(String subsourceId) {
		// Returns null for every subsource id.
		return null;
	}
}
