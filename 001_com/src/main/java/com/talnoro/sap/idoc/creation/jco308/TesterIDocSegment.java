/*
 * A JCo IDoc segment that TesterIDoc can build from raw bytes and link into a tree, through a
 * public addChild that passes another TesterIDocSegment to the superclass's addChild.
 */
package com.talnoro.sap.idoc.creation.jco308;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.rt.JCoIDocSegment;

public class TesterIDocSegment extends JCoIDocSegment {

	public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, byte sData[], String sDataCharset) throws IDocConversionException, IDocSyntaxException {
		super(document, segmentMetaData, checkFieldValuesOnSet, sData, sDataCharset);
	}

	public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, String sData) {
		super(document, segmentMetaData, checkFieldValuesOnSet, sData);
	}

	/**
	 * This form takes no segment data, and TesterIDoc uses it for the root, reusing the metadata
	 * of the document's existing root.
	 */
	public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet) {
		super(document, segmentMetaData, checkFieldValuesOnSet);
	}

	public void addChild(TesterIDocSegment segment) {
		super.addChild(segment);
	}
	
}
