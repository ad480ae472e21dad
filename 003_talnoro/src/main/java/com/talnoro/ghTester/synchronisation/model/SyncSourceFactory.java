/*
 * Builds the SyncSource for a given editable resource.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface SyncSourceFactory {
	SyncSource createSource(EditableResource syncSource);
}
