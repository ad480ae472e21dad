/*
 * Supplies a MessageDiffDataSource for a given GHTesterWorkspace; implementers decide how it is
 * obtained.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.gui.messagecomparison.MessageDiffDataSource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public interface MessageDiffDataSourceProvider {

	public MessageDiffDataSource getDataSource(GHTesterWorkspace workspace);
}
