package com.talnoro.ghTester.testrun.db;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleProject;
import com.talnoro.ghTester.testrun.TestCycleUser;

import java.sql.SQLException;
import java.util.List;

/**
 * Abstract data source interface for all Test Cycle specific database operations.
 * 
 *
 */
public interface TestCycleDataSource {

	/**
	 * Retrieves all Test Cycle's for the current Project instance.
	 * 
	 * @param withClosed {@code true} if closed test cycles should also be loaded
	 * @return a list of Test Cycle definitions. 
	 * Will not return {@code null}. 
	 * @throws SQLException if the database operation cannot be performed
	 */
	List<TestCycleDefinition> getTestCycles(boolean withClosed) throws SQLException;

	/**
	 * Creates the specified Test Cycle for the current Project instance.
	 * 
	 * @param testCycle to create
	 * @return the test cycle definition containing all information as stored in the database
	 * 
	 * @throws SQLException if the database operation cannot be performed
	 */
	TestCycleDefinition addTestCycle(TestCycleDefinition testCycle) throws SQLException;
	
	/**
	 * @param testCycle to edit, must already exist in the database
	 * @throws SQLException if the database operation cannot be performed
	 */
	void editTestCycle(TestCycleDefinition testCycle) throws SQLException;
	
	/**
	 * @param testCycle to close, must already exist in the database
	 * @param user who closes the run
	 * @throws SQLException if the database operation cannot be performed
	 */
	void closeTestCycle(TestCycleDefinition testCycle, String user) throws SQLException;
	
	/**
	 * @param testCycle to re-open, must already exist in the database
	 * @throws SQLException if the database operation cannot be performed
	 */
	void reopenTestCycle(TestCycleDefinition testCycle) throws SQLException;
	
	/**
	 * Deletes the specified Test Cycle.
	 * 
	 * @param testCycleOrNull to delete, must already exist in the database
	 * 
	 * @throws SQLException if the database operation cannot be performed
	 */
	void deleteTestCycle(TestCycleDefinition testCycleOrNull) throws SQLException;
	
	/**
	 * Gets all projects joined to a specified Test Cycle.
	 * 
	 * 
	 *  @param testCycle to lookup, must already exist in the database
	 *  @param onlyActive to indicate if only active or all joined projects should be returned
	 * 
	 * @return a list of projects joined to the Test Cycle. Will not return {@code null}.
	 * @throws SQLException if the database operation cannot be performed
	 */
	List<TestCycleProject> getJoinedProjectsForTestCycle(TestCycleDefinition testCycle, boolean onlyActive) throws SQLException;
	
	/**
	 * Gets the Test Cycle association for the specified Project.
	 * 
	 * @param projectUUID to check, must already exist in the database
	 * @return the project association or {@code null} if the project is not associated with a Test Cycle
	 * @throws SQLException if the database operation cannot be performed
	 */
	TestCycleAssociationDefinition getTestCycleAssociation(String projectUUID) throws SQLException;
	
	/**
	 * Joins the specified project to the Test Cycle. If an entry already exists no new
	 * entry is created, but the existing one is updated.
	 * 
	 * @param assoc the test cycle association definition
	 * @param currentUser who joins the Test Cycle
	 * @return the Test Cycle association definition for the joined select Project. 
	 * The definition contains all information as stored in the database
	 * 
	 * @throws SQLException if the database operation cannot be performed
	 */
	TestCycleAssociationDefinition joinProjectWithTestCycle( TestCycleAssociationDefinition assoc, String currentUser ) throws SQLException;

	/**
	 * Edits the specified Test Cycle association
	 * 
	 * @param assoc the test cycle association to edit
	 * 
	 * @throws SQLException if the database operation cannot be performed
	 */
	void editAssociation( TestCycleAssociationDefinition assoc ) throws SQLException;

	/**
	 * Unjoines the specified Test Cycle association from the database.
	 * 
	 * @param assoc to delete, must already exist in the database
	 * 
	 * @throws SQLException if the database operation cannot be performed
	 */
	void unjoinProjectFromTestCycle(TestCycleAssociationDefinition assoc ) throws SQLException;

	/**
	 * Joins the specified user for the given association.
	 * 
	 * @param assoc the Test Cycle association to join to, must already exist in the database
	 * @param currentUser who is joining the test cycle
	 * @throws SQLException if the database operation cannot be performed
	 */
	void joinUser( TestCycleAssociationDefinition assoc, String currentUser ) throws SQLException;

	/**
	 * Checks whether a user has previously joined the test cycle.
	 * 
	 * @param assoc to lookup, must already exist in the database
	 * @param currentUser to check for
	 * 
	 * @return {@code true} if the user has already joined with the project for the given test cycle
	 * @throws SQLException if the database operation cannot be performed
	 */
	boolean userHasJoined(TestCycleAssociationDefinition assoc, String currentUser) throws SQLException;

	/**
	 * Gets all users who have previously joined with the specified Project for the given Test Cycle
	 * 
	 * @param projectId to lookup
	 * @param testCycleId to lookup
	 * 
	 * @return list of Test Cycle users. Will not return {@code null}.
	 * @throws SQLException if the database operation cannot be performed
	 */
	List<TestCycleUser> getJoinedUsersForProject(long projectId, long testCycleId) throws SQLException;

	/**
	 * @param testRunId to retrieve
	 * @return the Test Cycle definition for the given id or {@code null}, if the id is not in the database
	 * @throws SQLException if the database operation cannot be performed
	 */
	TestCycleDefinition getTestCycle(long testRunId) throws SQLException;
	
	/**
	 * @param testCycleId to query on
	 * @return the the ID for the notes table associated to the Test Cycle or {@code null} if there is no such ID
	 * @throws SQLException if the database operation cannot be performed
	 */
	Long getNotesPK(long testCycleId) throws SQLException;
}
