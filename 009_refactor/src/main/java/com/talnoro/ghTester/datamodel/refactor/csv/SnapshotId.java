package com.talnoro.ghTester.datamodel.refactor.csv;

import java.util.UUID;

/**
 * Names one snapshot of the CSV entity store: each new id is unique, and is used as the snapshot's
 * file name.
 */
class SnapshotId {

	private final String id = UUID.randomUUID().toString();

	String getId() {
		return id;
	}
}
