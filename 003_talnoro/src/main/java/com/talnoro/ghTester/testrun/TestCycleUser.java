/*
 * Holds one user's join record, made of an id, a user name and a join time in milliseconds, with
 * no setters. getJoinedDateAsDate returns null when that time is not positive.
 */
package com.talnoro.ghTester.testrun;

import java.util.Date;

public class TestCycleUser {

	private long id;
	private String username;
	private long joinedDate;
	
	public TestCycleUser(long id, String username, long joinedDate) {
		this.id = id;
		this.username = username;
		this.joinedDate = joinedDate;
	}
	
	public long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public long getJoinedDate() {
		return joinedDate;
	}

	public Date getJoinedDateAsDate() {
		if(joinedDate > 0) {
			return new Date(joinedDate);
		}
		
		return null;
	}
}
