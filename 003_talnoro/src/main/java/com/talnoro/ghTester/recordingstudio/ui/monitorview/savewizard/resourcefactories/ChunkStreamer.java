/*
 * Supplies a header as a String array and an iterable of visitors over String array rows.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.lang.Visitor;

public interface ChunkStreamer {
	public String[] getHeader();
	public Iterable<Visitor<String[]>> getRowStream();
}
