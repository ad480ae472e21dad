/*
 * Subclass of JCoIDocSegment that only forwards three public constructors (from raw bytes with a
 * charset, from a string, or empty) and publicly re-exposes the inherited addChild so TesterIDoc
 * can link segments into its tree.
 */
package com.talnoro.sap.idoc.creation.jco302;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDocSegment;

public class TesterIDocSegment extends JCoIDocSegment {
    
    public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, byte[] sData, String sDataCharset) throws IDocConversionException, IDocSyntaxException {
        super(document, segmentMetaData, checkFieldValuesOnSet, sData, sDataCharset);
    }

    public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean b, String sData) {
        super(document, segmentMetaData, b, sData);
    }

    public TesterIDocSegment(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean b) {
        super(document, segmentMetaData, b);
    }
    
    //needed in order to expose the 'addChild' method
    public void addChild(TesterIDocSegment segment) {
        // Accepts only segments of this subclass, so every node TesterIDoc links must be built
        // through these constructors.
        super.addChild(segment);
    }
}
