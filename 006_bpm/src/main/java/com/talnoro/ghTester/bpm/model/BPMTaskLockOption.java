/*
 * The two choices for a task lock, keep or release; toString returns the localised label, so each
 * constant displays as readable text.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.ghTester.bpm.nls.GHMessages;

public enum BPMTaskLockOption {
	Keep(GHMessages.BPMTaskLockOption_keep),
	Release(GHMessages.BPMTaskLockOption_release);

	private String name;

	private BPMTaskLockOption(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
