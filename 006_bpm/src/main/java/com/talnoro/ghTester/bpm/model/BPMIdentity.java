/*
 * A named identity that can be ordered against other identities.
 */
package com.talnoro.ghTester.bpm.model;

public interface BPMIdentity
extends Comparable<BPMIdentity> {
	public String getName();
}
