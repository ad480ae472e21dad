/*
 * Stores test cycles and project-to-cycle associations through JDBC for databases whose drivers
 * return generated keys from an insert. Each public method borrows a connection from the wrapped
 * DataSource and turns auto-commit off. It runs its inserts and helper calls on that one
 * connection and commits before returning. On failure it rolls back and rethrows a wrapped
 * SQLException; finally it restores auto-commit and closes the connection. addTestCycle first
 * inserts an execution row whose key becomes the new cycle's execution_id, while
 * joinProjectWithTestCycle switches off the project's current association and then reuses or
 * inserts one for the requested cycle.
 */
package com.talnoro.ghTester.testrun.db;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Handles all DB operations for Test Cycle in for datasources that support getGeneratedKeys()
 * 
 */
public abstract class BasicTestCycleDataSource extends AbstractTestCycleDataSource {

	/**
	 * The DataSource is handed to the parent and read back through getDataSource() for every
	 * operation.
	 */
	public BasicTestCycleDataSource(DataSource dataSource) {
		super(dataSource);
	}
	
	@Override
	public TestCycleDefinition addTestCycle( TestCycleDefinition def ) throws SQLException {
		if( def == null ) {
			throw new IllegalArgumentException( "The Test Cycle definition cannot be null." );
		}
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "INSERT INTO test_cycle( execution_id, display, comments, is_closed, created_by, create_date, closed_by, closed_date) VALUES( ?, ?, ?, ?, ?, ?, ?, ? )";
		try {
			connection = getDataSource().getConnection();
			// With auto-commit off, the execution row and the test cycle row are committed
			// together or both rolled back, so a failed cycle insert leaves no orphan execution
			// row.
			connection.setAutoCommit(false);
			
			// Must run before the cycle insert because its generated key fills execution_id as
			// parameter 1.
			long executionId = createExecutionRecord(connection);
			
			statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setLong( 1, executionId );
			statement.setString( 2, def.getName());
			statement.setString( 3, def.getComment() );
			// Booleans are stored as the strings Y and N, the form DataUtils.getBoolean reads
			// back.
			statement.setString( 4, def.isClosed() ? "Y" : "N" );
			statement.setString( 5, def.getCreatedBy());
			// The creation time is the current clock in epoch milliseconds, not a value taken from
			// the definition.
			statement.setLong( 6, new Date().getTime() );
			statement.setString( 7, def.getClosedBy());
			statement.setLong( 8, def.getClosedOn() );
			
			statement.execute();
			
			// The new row's key is read from the statement's generated keys before the commit, and
			// the returned definition combines it with the execution id and the caller's fields.
			long id = getReturnKey(statement);
			connection.commit();
			return TestCycleDefinition.createFrom(id, executionId, def);
		}
		catch( SQLException e ) {
			// Any failure rolls back both inserts; the original exception is kept as the cause of
			// the rethrown one.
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
					// Auto-commit is restored before closing so a pooled connection is not handed
					// out again with it switched off.
					connection.setAutoCommit(true);
					connection.close();
				}
			}
			catch( SQLException exception ) {
				// Close failures are only logged, so they never replace the method's result or its
				// exception.
				Logger.getLogger( BasicTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}

	/**
	 * Inserts a bare execution row stamped with the current time on the caller's connection, so it
	 * joins the caller's transaction; only the statement is closed here, the connection stays with
	 * the caller.
	 */
	private long createExecutionRecord(Connection connection) throws SQLException {
		PreparedStatement statement = null;
		String sql = "INSERT INTO execution ( parent_id, start_time, root_id, environment ) VALUES( null, ?, null, null )";
		try {
			statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setLong(1, new Date().getTime());
			statement.execute();
			
			return getReturnKey(statement);
		} finally {
			try {
				if( statement != null ) {
					statement.close();
				}
			}
			catch( SQLException exception ) {
				Logger.getLogger( BasicTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}

	@Override
	public TestCycleAssociationDefinition joinProjectWithTestCycle( TestCycleAssociationDefinition assoc, String currentUser ) throws SQLException {
		if( assoc == null ) {
			throw new IllegalArgumentException( "The Test Cycle association definition cannot be null." );
		}
		// The project check runs before any connection is opened, and a null id aborts without
		// touching the transaction.
		Long projectId = ensureProjectExists();
		if( projectId == null ) {
			throw new SQLException( "No project id in the database. Please check your database settings." );
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getDataSource().getConnection();
			connection.setAutoCommit(false);
			
			// check if current project has a test cycle already, if so this will be archived
			TestCycleAssociationDefinition currentAssoc = getTestRunAssociationInternal(connection, -1, TestCycleManager.getInstance().getProjectUUID(), true);
	    	// Deactivation uses the found association's test cycle id and project id inside the
	    	// same transaction, so a later failure undoes it too.
	    	if (currentAssoc != null) {
	    		deactivateProjectAssociation(connection, currentAssoc.getTestRun().getId(), currentAssoc.getProjectId());
	    	}
	    	
			// check if an association exists already, if so just "toggle flag"
			TestCycleAssociationDefinition oldAssoc = getTestRunAssociationInternal(connection, assoc.getTestRun().getId(), TestCycleManager.getInstance().getProjectUUID(), false);
			// A prior association for the requested cycle is reused under its existing id: it is
			// reactivated, its environments are saved again and the user is joined, instead of
			// inserting a duplicate row.
			if (oldAssoc != null) {
				activateProjectAssociation(connection, assoc.getTestRun().getId(), oldAssoc.getProjectId());
		    	saveEnvironments(connection, oldAssoc.getId(), assoc);
		    	joinCurrentUser(connection, oldAssoc.getId(), currentUser);

		    	// Read again on the same connection before the commit, so the returned definition
		    	// reflects the uncommitted updates.
		    	oldAssoc = getTestRunAssociationInternal(connection, -1, TestCycleManager.getInstance().getProjectUUID(), true);
		    	connection.commit();
		    	return oldAssoc;
			}
			
			// doesn't exist, create new entry
			String sql = "INSERT INTO test_cycle_project (test_cycle_id, project_id, joined_date, " +
					      "all_environments, allow_external_tools, is_joined) " +
					      "VALUES( ?, " +
					      "(select p.id from project p where uniqueid = ?), " +
					      "?, ?, ?, ? )";
			// The project id column is filled by a subquery on the project UUID, and is_joined is
			// always Y for a new row.
			statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setLong( 1, assoc.getTestRun().getId() );
			statement.setString( 2, TestCycleManager.getInstance().getProjectUUID());
			statement.setLong( 3, new Date().getTime() );
			statement.setString( 4, assoc.isAllEnvironments() ? "Y" : "N" );
			statement.setString( 5, assoc.isAllowExternalTools() ? "Y" : "N" );
			statement.setString( 6, "Y" );
			statement.execute();
			
			// The generated key links the environments and the joining user to the new row before
			// the single commit.
			long id = getReturnKey(statement);
			saveEnvironments(connection, id, assoc);
			joinCurrentUser(connection, id, currentUser);

			// The returned definition uses the project id from the earlier check rather than
			// reading back the subquery result.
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
				Logger.getLogger( BasicTestCycleDataSource.class.getName() ).log( Level.SEVERE, null, exception );
			}
		}
	}
}
