/*
 * Gives a node location as a list of path segments.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.a3.path.IPathSegment;

import java.util.List;

interface Path {
	public List<IPathSegment> getSegments();
}
