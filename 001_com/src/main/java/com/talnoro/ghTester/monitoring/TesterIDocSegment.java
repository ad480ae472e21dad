/*
 * Thin subclass of the JCo IDoc segment that passes its three constructors straight to the
 * superclass and adds a public addChild taking another TesterIDocSegment. TesterIDoc uses it to
 * rebuild segment trees from raw rows.
 */
package com.talnoro.ghTester.monitoring;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDocSegment;

class TesterIDocSegment extends JCoIDocSegment {
  public TesterIDocSegment(IDocDocument pDocument, IDocSegmentMetaData pSegmentMetaData, boolean pCheckFieldValuesOnSet,
      byte[] pSData, String pSDataCharset) throws IDocConversionException,
      IDocSyntaxException {
    super(pDocument, pSegmentMetaData, pCheckFieldValuesOnSet, pSData, pSDataCharset);
  }

  public TesterIDocSegment(IDocDocument pDocument, IDocSegmentMetaData pSegmentMetaData, boolean pCheckFieldValuesOnSet, String pSData) {
    super(pDocument, pSegmentMetaData, pCheckFieldValuesOnSet, pSData);
  }

  public TesterIDocSegment(IDocDocument pDocument, IDocSegmentMetaData pSegmentMetaData, boolean pCheckFieldValuesOnSet) {
    super(pDocument, pSegmentMetaData, pCheckFieldValuesOnSet);
  }

  /**
   * TesterIDoc calls this once for each rehydrated data row, in table order, so each parent's
   * children are added in the order their rows appear.
   */
  public void addChild(TesterIDocSegment pChildSegment) {
    super.addChild(pChildSegment);
  }

}
