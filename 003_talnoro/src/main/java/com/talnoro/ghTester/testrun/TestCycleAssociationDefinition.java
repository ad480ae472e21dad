/*
 * Holds the link between a project and one test cycle, plus its environment scope and
 * external-tools flag. The constructor is private, so instances come only from the static
 * factories: from a database row, from defaults for a new link, or as a copy with either the keys
 * or the settings replaced. TestCycleManager keeps the current instance and reads these flags to
 * decide whether the cycle is active.
 */
package com.talnoro.ghTester.testrun;

import com.talnoro.ghTester.testrun.db.DataUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class TestCycleAssociationDefinition {

	private long id;
	private TestCycleDefinition testRun;
	private long projectId;
	private boolean allEnvironments;
	private boolean allowExternalTools;
	/**
	 * Ids of the environments this association is limited to. TestCycleManager reads them only
	 * when allEnvironments is false, and the set may be null.
	 */
	private Set<String> environments;

	private TestCycleAssociationDefinition() {
	}

	public long getId() {
		return id;
	}

	public TestCycleDefinition getTestRun() {
		return testRun;
	}

	public long getProjectId() {
		return projectId;
	}

	public boolean isAllEnvironments() {
		return allEnvironments;
	}

	public boolean isAllowExternalTools() {
		return allowExternalTools;
	}

	/**
	 * Returns the internal set itself, so a caller's edits change this association and its hash
	 * code.
	 */
	public Set<String> getEnvironments() {
		return environments;
	}

	/**
	 * testRun takes part in hashCode and equals, so an instance kept in a hash-based collection
	 * must be taken out before this call and put back after it.
	 */
	public void updateTestCycle(TestCycleDefinition testRun) {
		this.testRun = testRun;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (allEnvironments ? 1231 : 1237);
		result = prime * result + (allowExternalTools ? 1231 : 1237);
		result = prime * result + ((environments == null) ? 0 : environments.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (projectId ^ (projectId >>> 32));
		result = prime * result + ((testRun == null) ? 0 : testRun.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TestCycleAssociationDefinition other = (TestCycleAssociationDefinition) obj;
		if (allEnvironments != other.allEnvironments)
			return false;
		if (allowExternalTools != other.allowExternalTools)
			return false;
		if (environments == null) {
			if (other.environments != null)
				return false;
		} else if (!environments.equals(other.environments))
			return false;
		if (id != other.id)
			return false;
		if (projectId != other.projectId)
			return false;
		if (testRun == null) {
			if (other.testRun != null)
				return false;
		} else if (!testRun.equals(other.testRun))
			return false;
		return true;
	}

	/**
	 * assoc must not be null. Its environments are copied into a fresh HashSet, so later edits to
	 * either set don't affect the other; a null set stays null, and the test run is shared.
	 */
	public static TestCycleAssociationDefinition createFrom(long id, long project, TestCycleAssociationDefinition assoc) {
		TestCycleAssociationDefinition ret = new TestCycleAssociationDefinition();

		ret.allEnvironments = assoc.allEnvironments;
		ret.allowExternalTools = assoc.allowExternalTools;
		ret.id = id;

		ret.projectId = project;
		ret.testRun = assoc.testRun;

		if (assoc.environments != null) {
			ret.environments = new HashSet<String>();

			for (String env : assoc.environments) {
				ret.environments.add(env);
			}
		}

		return ret;
	}

	/**
	 * Reads the id from column 1, the project key from column 3, and the two flags as strings from
	 * columns 4 and 5, passing true as DataUtils.getBoolean's second argument. The caller's
	 * environments set is stored as given.
	 */
	public static TestCycleAssociationDefinition fromResultSet(ResultSet rs, TestCycleDefinition testRun, Set<String> environments) throws SQLException {
		if (rs == null) {
			throw new IllegalArgumentException("The results set cannot be null");
		}

		TestCycleAssociationDefinition ret = new TestCycleAssociationDefinition();

		ret.id = rs.getLong(1);
		ret.testRun = testRun;
		ret.projectId = rs.getLong(3);
		ret.allEnvironments = DataUtils.getBoolean(rs.getString(4), true);
		ret.allowExternalTools = DataUtils.getBoolean(rs.getString(5), true);
		ret.environments = environments;

		return ret;
	}

	/**
	 * TestCycleManager.create must have run first, or getInstance returns null. The project key is
	 * -1 when no results-writer key exists, and id -1 marks an association with no stored row.
	 */
	public static TestCycleAssociationDefinition createNew(TestCycleDefinition testRun) {
		if (testRun == null) {
			throw new IllegalArgumentException("The Test Cycle definition cannot be null");
		}

		long projectId = TestCycleManager.getInstance().getProjectPk();

		TestCycleAssociationDefinition ret = new TestCycleAssociationDefinition();
		ret.id = -1;
		ret.testRun = testRun;
		ret.projectId = projectId;
		ret.allEnvironments = true;
		ret.allowExternalTools = true;
		ret.environments = new HashSet<String>();

		return ret;
	}

	/**
	 * Keeps the id, test run and project key of assoc and replaces the three settings; here the
	 * environments set is stored by reference, not copied.
	 */
	public static TestCycleAssociationDefinition createFrom(boolean allEnvironments, Set<String> environments, boolean allowExternalTools, TestCycleAssociationDefinition assoc) {
		if (assoc == null) {
			throw new IllegalArgumentException("The Test Cycle association definition cannot be null");
		}

		TestCycleAssociationDefinition ret = new TestCycleAssociationDefinition();
		ret.id = assoc.getId();
		ret.testRun = assoc.getTestRun();
		ret.projectId = assoc.getProjectId();
		ret.allEnvironments = allEnvironments;
		ret.allowExternalTools = allowExternalTools;
		ret.environments = environments;

		return ret;
	}
}
