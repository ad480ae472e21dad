/*
 * Creates IDoc segments and links parents to children for one JCo runtime by handing off to the
 * package-private TesterIDocSegment subclass, whose constructors and addChild can only be reached
 * from inside this package. addChild casts both arguments, so it works only with segments made by
 * these create methods; any other segment type raises ClassCastException.
 */
package com.talnoro.sap.idoc.creation.jco3010.segment3010;

import com.talnoro.sap.idoc.creation.jco3010.IDocSegmentSupport;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;

/**
 * JCo 3.0.10 Support
 *
 */
public class IDocSegmentSupport3010 implements IDocSegmentSupport {

    @Override
    public IDocSegment create(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, byte[] sData, String sDataCharset)
            throws IDocConversionException, IDocSyntaxException {
        return new TesterIDocSegment(document, segmentMetaData, checkFieldValuesOnSet, sData, sDataCharset);
    }

    @Override
    public IDocSegment create(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet) {
        return new TesterIDocSegment(document, segmentMetaData, checkFieldValuesOnSet);
    }

    @Override
    public void addChild(IDocSegment parent, IDocSegment child) {
        ((TesterIDocSegment) parent).addChild((TesterIDocSegment) child);
    }
}
