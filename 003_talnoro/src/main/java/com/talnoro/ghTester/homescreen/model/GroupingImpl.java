package com.talnoro.ghTester.homescreen.model;

import java.util.Objects;

/**
 * The grouping a home-screen item belongs to: the id its feed category gives it, and whether its
 * group is a sequence, a set of alternatives, or none.
 */
public class GroupingImpl implements Grouping {

	private final String id;
	private final GroupType type;

	public GroupingImpl(String id, GroupType type) {
		this.id = id;
		this.type = type;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public GroupType getType() {
		return type;
	}

	/**
	 * Items with the same id and type are in the same group.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GroupingImpl)) {
			return false;
		}
		GroupingImpl other = (GroupingImpl) obj;
		return Objects.equals(id, other.id) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, type);
	}
}
