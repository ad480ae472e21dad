/*
 * Holds a set of group numbers, with equality and hashing based on that set, so equal sets
 * deduplicate in lists and hash collections.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.Collections;
import java.util.Set;

class MembersImpl implements Members {

	private final Set<Integer> groupNumbers;

	MembersImpl(Set<Integer> groupNumbers) {
		// Stored as an unmodifiable view, so later changes to the caller's set still show through.
		this.groupNumbers = Collections.unmodifiableSet(groupNumbers);
	}

	@Override
	public Set<Integer> getGroupNumbers() {
		return groupNumbers;
	}

	@Override
	public String toString() {
		return groupNumbers.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groupNumbers == null) ? 0 : groupNumbers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass or another Members implementation with the same numbers
		// is never equal.
		if (getClass() != obj.getClass())
			return false;
		MembersImpl other = (MembersImpl) obj;
		if (groupNumbers == null) {
			if (other.groupNumbers != null)
				return false;
		} else if (!groupNumbers.equals(other.groupNumbers))
			return false;
		return true;
	}
}
