/*
 * Oracle variant of the test cycle store, whose inserts run inside anonymous PL/SQL blocks that
 * take ids from sequences and hand them back through an out parameter instead of generated keys.
 * Transaction handling matches the parent: one connection with auto-commit off, a commit before
 * return, and a rollback plus a wrapped SQLException on failure. Auto-commit is restored before
 * the connection is closed. addTestCycle creates an execution row first and uses its id for the
 * cycle. joinProjectWithTestCycle deactivates the project's current association, then reactivates
 * an existing one for the requested cycle or inserts a new one.
 */
package com.talnoro.ghTester.testrun.db;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Handles all DB operations for Test Cycle in Oracle. Generated ids are
 * read back through "returning id into" instead of getGeneratedKeys().
 * 
 */
public class OracleTestCycleDataSource extends BasicTestCycleDataSource {

	public OracleTestCycleDataSource(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * Overrides the parent so the cycle insert and its execution row use Oracle sequences; the
	 * parent's createExecutionRecord is private, so this class supplies its own.
	 */
	@Override
	public TestCycleDefinition addTestCycle( TestCycleDefinition def ) throws SQLException {
		if( def == null ) {
			throw new IllegalArgumentException( "The Test Cycle definition cannot be null." );
		}
		Connection connection = null;
		CallableStatement statement = null;
		// The id comes from test_cycle_seq.nextval, and the returning clause writes it to the
		// ninth placeholder, after the eight input values.
		String sql = "BEGIN " +
				     "INSERT INTO test_cycle " +
				     "(id, execution_id, display, comments, is_closed, created_by, create_date, closed_by, closed_date) " +
				     "VALUES" +
				     "( test_cycle_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ? ) returning id into ?; " +
				     "end;";
		try {
			connection = getDataSource().getConnection();
			connection.setAutoCommit(false);
			
			// Runs on the same connection before the cycle insert, so both rows share one
			// transaction and execution_id gets the new execution id.
			long executionId = createExecutionRecord(connection);

			statement = connection.prepareCall( sql );
			statement.setLong( 1, executionId );
			statement.setString( 2, def.getName());
			statement.setString( 3, def.getComment() );
			statement.setString( 4, def.isClosed() ? "Y" : "N" );
			statement.setString( 5, def.getCreatedBy());
			statement.setLong( 6, new Date().getTime() );
			statement.setString( 7, def.getClosedBy());
			statement.setLong( 8, def.getClosedOn() );
			// The out parameter must be registered before execute; it is declared INTEGER but read
			// with getLong.
			statement.registerOutParameter( 9, Types.INTEGER );
			statement.execute();
			// Read after execute and before the commit; the returned definition pairs it with the
			// execution id and the caller's fields.
			long id = statement.getLong( 9 );
			
			TestCycleDefinition retval = TestCycleDefinition.createFrom(id, executionId, def);
			connection.commit();
			return retval;
		}
		catch( SQLException e ) {
			// Rolls back the execution row and the cycle row together, keeping the original
			// exception as the cause.
			if (connection != null) {
				connection.rollback();
			}
			
			throw new SQLException( "Failed to create the Test Cycle in the database", e );
		}
		finally {
			try {
				if( statement != null ) {
					statement.close();
				}
				if (connection != null) {
					// Auto-commit is switched back on before close so a pooled connection is not
					// reused with it off; close errors are only logged.
					connection.setAutoCommit(true);
					connection.close();
				}
			}
			catch( SQLException exception ) {
				Logger.getLogger( OracleTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}

	/**
	 * Inserts an execution row holding only the current time in epoch milliseconds, taking its id
	 * from execution_seq: placeholder 1 is the time and placeholder 2 receives the id. The caller
	 * owns the connection and its transaction; only the statement is closed here.
	 */
	private long createExecutionRecord(Connection connection) throws SQLException {
		CallableStatement statement = null;
		String sql = "BEGIN " +
				     "INSERT INTO execution " +
				     "( id, parent_id, start_time, root_id, environment ) " +
				     "VALUES" +
				     "( execution_seq.nextval, null, ?, null, null ) returning id into ?; " +
				     "end;";
		try {
			statement = connection.prepareCall( sql );
			statement.setLong( 1, new Date().getTime() );
			statement.registerOutParameter( 2, Types.INTEGER );
			statement.execute();
			return statement.getLong( 2 );
		} finally {
			try {
				if( statement != null ) {
					statement.close();
				}
			}
			catch( SQLException exception ) {
				Logger.getLogger( OracleTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}

	@Override
	public TestCycleAssociationDefinition joinProjectWithTestCycle( TestCycleAssociationDefinition assoc, String currentUser ) throws SQLException {
		if( assoc == null ) {
			throw new IllegalArgumentException( "The Test Cycle association definition cannot be null." );
		}
		// Checked before any connection is opened, so a null project id aborts without touching
		// the database.
		Long projectId = ensureProjectExists();
		if( projectId == null ) {
			throw new SQLException( "No project id in the database. Please check your database settings." );
		}
		Connection connection = null;
		CallableStatement statement = null;
		try {
			connection = getDataSource().getConnection();
			connection.setAutoCommit(false);
			
			// check if current project has a test cycle already, if so this will be archived
	    	TestCycleAssociationDefinition currentAssoc = getTestRunAssociationInternal(connection, -1, TestCycleManager.getInstance().getProjectUUID(), true);
	    	// Deactivation runs inside the transaction, so it is undone if the later insert or
	    	// joins fail.
	    	if (currentAssoc != null) {
	    		deactivateProjectAssociation(connection, currentAssoc.getTestRun().getId(), currentAssoc.getProjectId());
	    	}

			// check if an association exists already, if so just "toggle flag"
			TestCycleAssociationDefinition oldAssoc = getTestRunAssociationInternal(connection, assoc.getTestRun().getId(), TestCycleManager.getInstance().getProjectUUID(), false);
			// An association that already exists for the requested cycle is reactivated and reused
			// under its existing id rather than inserting a duplicate row.
			if (oldAssoc != null) {
				activateProjectAssociation(connection, assoc.getTestRun().getId(), oldAssoc.getProjectId());
		    	saveEnvironments(connection, oldAssoc.getId(), assoc);
		    	joinCurrentUser(connection, oldAssoc.getId(), currentUser);

		    	// Re-read on the same connection before the commit, so the returned definition
		    	// shows the reactivated state.
		    	oldAssoc = getTestRunAssociationInternal(connection, -1, TestCycleManager.getInstance().getProjectUUID(), true);
		    	connection.commit();
		    	return oldAssoc;
			}
			
			// doesn't exist, create new entry
			String sql = "BEGIN " +
					     "INSERT INTO test_cycle_project " +
					     "(id, test_cycle_id, project_id, joined_date, all_environments, allow_external_tools, is_joined) " +
					     "VALUES" +
					     "( test_cycle_project_seq.nextval, ?, " +
					     "(select p.id from project p where uniqueid = ?), " +
					     "?, ?, ?, ? ) returning id into ?; " +
					     "end;";
			// Placeholders 1 to 6 are the cycle id, the project UUID for the subquery, the join
			// time, the two Y/N flags and is_joined, which is always Y; placeholder 7 receives the
			// id from test_cycle_project_seq.
			statement = connection.prepareCall( sql );
			statement.setLong( 1, assoc.getTestRun().getId() );
			statement.setString( 2, TestCycleManager.getInstance().getProjectUUID());
			statement.setLong( 3, new Date().getTime() );
			statement.setString( 4, assoc.isAllEnvironments() ? "Y" : "N" );
			statement.setString( 5, assoc.isAllowExternalTools() ? "Y" : "N" );
			statement.setString( 6, "Y" );
			statement.registerOutParameter( 7, Types.INTEGER );
			statement.execute();
			// The new id keys the environment rows and the joined user before the single commit.
			long id = statement.getLong( 7 );
			
			saveEnvironments(connection, id, assoc);
			joinCurrentUser(connection, id, currentUser);
			
			// Built from the project id found by the earlier check, not from the subquery result.
			TestCycleAssociationDefinition retval = TestCycleAssociationDefinition.createFrom(id, projectId, assoc);
			connection.commit();
			return retval;
		}
		catch( SQLException e ) {
			if (connection != null) {
				connection.rollback();
			}
			throw new SQLException( "Failed joining Project to Test Cycle", e );
		}
		finally {
			try {
				if( statement != null ) {
					statement.close();
				}
				if (connection != null) {
					connection.setAutoCommit(true);
					connection.close();
				}
			}
			catch( SQLException exception ) {
				// Logged only, so a close failure never hides the method's result or its
				// exception.
				Logger.getLogger( OracleTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}	
}
