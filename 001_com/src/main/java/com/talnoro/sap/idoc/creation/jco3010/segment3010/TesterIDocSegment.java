/*
 * Subclass of JCoIDocSegment that adds nothing but package-level constructors forwarding to the
 * superclass and a wrapper that opens up the inherited addChild, so IDocSegmentSupport3010 can
 * build and link segments.
 */
package com.talnoro.sap.idoc.creation.jco3010.segment3010;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.rt.JCoIDocSegment;

class TesterIDocSegment extends JCoIDocSegment {
    
    TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, byte[] sData, String sDataCharset) throws IDocConversionException, IDocSyntaxException {
        // sData holds the raw record bytes, decoded with sDataCharset; conversion and syntax
        // errors from the superclass pass through unchanged.
        super(document, segmentMetaData, checkFieldValuesOnSet, sData, sDataCharset);
    }

    TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean b) {
        super(document, segmentMetaData, b);
    }

    //needed in order to expose the 'addChild' method
    void addChild(TesterIDocSegment segment) {
        super.addChild(segment);
    }
}
