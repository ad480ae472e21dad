/*
 * Holds one test cycle's identity, execution id, name, comment and open or closed state, with who
 * created or closed it and when. Instances come only from the static factories: a database row, a
 * new unsaved definition, or a copy with either the keys or the text fields replaced. Value
 * equality over every field lets a changed copy be told apart from the original, and
 * TestCycleAssociationDefinition equality depends on it.
 */
package com.talnoro.ghTester.testrun;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.db.DataUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TestCycleDefinition {

	public static String TEMPLATE_TYPE = "test_cycle_resource"; //$NON-NLS-1$
	
	private long id;
	private long executionId;

	private String name;
	private String comment;
	private boolean closed;
	private String createdBy;
	/**
	 * Milliseconds since the epoch; 0 or less means unset, which getCreatedOnDate reports as null,
	 * and closedOn follows the same rule.
	 */
	private long createdOn;
	private String closedBy;
	private long closedOn;
	
	private TestCycleDefinition() {}
	
	public long getId() {
		return id;
	}

	public long getExecutionId() {
		return executionId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getComment() {
		return comment;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public Date getCreatedOnDate() {
		if(createdOn > 0) {
			return new Date(createdOn);
		}
		
		return null;
	}
	
	public String getClosedBy() {
		return closedBy;
	}
	
	public long getClosedOn() {
		return closedOn;
	}


	public Date getClosedOnDate() {
		if(closedOn > 0) {
			return new Date(closedOn);
		}
		
		return null;
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Returns one of two localised strings chosen only by the closed flag.
	 */
	public String getStatus() {
		return isClosed() ? GHMessages.TestCycleDefinition_close : GHMessages.TestCycleDefinition_active;
	}
	
	/**
	 * Columns are read in the order: id, execution id, name, comment, closed flag as a string,
	 * created by, created on, closed by, closed on. The closed flag passes false as
	 * DataUtils.getBoolean's second argument.
	 */
	public static TestCycleDefinition fromResultSet(ResultSet rs) throws SQLException {
		if(rs == null) {
			throw new IllegalArgumentException("The results set cannot be null");
		}
		
		TestCycleDefinition ret = new TestCycleDefinition();
		
		ret.id = rs.getLong(1);
		ret.executionId = rs.getLong(2);
		
		ret.name = rs.getString(3);
		ret.comment = rs.getString(4);
		ret.closed = DataUtils.getBoolean(rs.getString(5),false);
		ret.createdBy = rs.getString(6);
		ret.createdOn = rs.getLong(7);
		ret.closedBy = rs.getString(8);
		ret.closedOn = rs.getLong(9);
		
		return ret;
	}
	
	/**
	 * Only the name, creator and comment are set; id, execution id and both timestamps stay 0 and
	 * closed stays false, so both date getters return null.
	 */
	public static TestCycleDefinition createNew(String name, String createdBy, String comment) {
		TestCycleDefinition ret = new TestCycleDefinition();
		
		ret.name = name;
		ret.createdBy = createdBy;
		ret.comment = comment;
		
		return ret;
	}
	
	/**
	 * Copies every field of def except id and executionId, which take the given values; def must
	 * not be null.
	 */
	public static TestCycleDefinition createFrom(long id, long executionId, TestCycleDefinition def) {
		TestCycleDefinition ret = new TestCycleDefinition();
		
		ret.closed = def.closed;
		ret.closedBy = def.closedBy;
		ret.closedOn = def.closedOn;
		ret.comment = def.comment;
		ret.createdBy = def.createdBy;
		ret.createdOn = def.createdOn;
		ret.executionId = executionId;
		ret.id = id;
		ret.name = def.name;
		
		return ret;
	}
	
	/**
	 * Keeps the keys, closed state and timestamps of definition and replaces only the name,
	 * creator and comment.
	 */
	public static TestCycleDefinition createFrom(TestCycleDefinition definition, String name, String createdBy, String comment) {
		TestCycleDefinition ret = new TestCycleDefinition();
		
		ret.closed = definition.closed;
		ret.closedBy = definition.closedBy;
		ret.closedOn = definition.closedOn;
		ret.comment = comment;
		ret.createdBy = createdBy;
		ret.createdOn = definition.createdOn;
		ret.executionId = definition.getExecutionId();
		ret.id = definition.getId();
		ret.name = name;
		
		return ret;
	}
	
	/**
	 * Covers all nine instance fields, so two definitions with the same id but different comments
	 * are neither equal nor sure to share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (closed ? 1231 : 1237);
		result = prime * result
				+ ((closedBy == null) ? 0 : closedBy.hashCode());
		result = prime * result + (int) (closedOn ^ (closedOn >>> 32));
		result = prime * result + ((comment == null) ? 0 : comment.hashCode());
		result = prime * result
				+ ((createdBy == null) ? 0 : createdBy.hashCode());
		result = prime * result + (int) (createdOn ^ (createdOn >>> 32));
		result = prime * result + (int) (executionId ^ (executionId >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		TestCycleDefinition other = (TestCycleDefinition) obj;
		if (closed != other.closed)
			return false;
		if (closedBy == null) {
			if (other.closedBy != null)
				return false;
		} else if (!closedBy.equals(other.closedBy))
			return false;
		if (closedOn != other.closedOn)
			return false;
		if (comment == null) {
			if (other.comment != null)
				return false;
		} else if (!comment.equals(other.comment))
			return false;
		if (createdBy == null) {
			if (other.createdBy != null)
				return false;
		} else if (!createdBy.equals(other.createdBy))
			return false;
		if (createdOn != other.createdOn)
			return false;
		if (executionId != other.executionId)
			return false;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
