/*
 * Abstracts segment construction so that TesterIDoc can choose one implementation when its class
 * loads. The byte-array create fills a segment from raw record data decoded with the given
 * encoding, the other create makes a segment without data, and addChild links a child under its
 * parent.
 */
package com.talnoro.sap.idoc.creation.jco3010;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;

/**
 * This interface provides support for creating segments within the framework of the IDocs api.
 */
public interface IDocSegmentSupport {
	public IDocSegment create(IDocDocument iDocDocument, IDocSegmentMetaData segmentMetaData, boolean activated, byte[] data, String encoding) throws IDocConversionException, IDocSyntaxException;
	public IDocSegment create(IDocDocument iDocDocument, IDocSegmentMetaData segmentMetaData, boolean activated);
	public void addChild(IDocSegment parent, IDocSegment child);
}
