/*
 * A named group of users that accepts members and can return one of them.
 */
package com.talnoro.ghTester.bpm.model;

import java.util.List;

public interface BPMGroup {
	void addUser(BPMUser user);

	BPMUser getAUser();

	String getName();

	List<BPMUser> getUsers();
}
