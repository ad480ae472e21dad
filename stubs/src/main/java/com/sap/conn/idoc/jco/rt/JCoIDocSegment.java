/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocSegment;

/**
 * A segment of the JCo IDoc runtime, under its class name of JCo 3.0.10 and later, with the
 * constructors of JCo 3.0.14, whose first flag is taken and not used here.
 */
public class JCoIDocSegment extends com.sap.conn.idoc.jco.JCoIDocSegment {

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet) {
		super(document, metaData, checkFieldValuesOnSet);
	}

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet, String sData) {
		super(document, metaData, checkFieldValuesOnSet, sData);
	}

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet, byte[] sData, String charset)
			throws IDocConversionException, IDocSyntaxException {
		super(document, metaData, checkFieldValuesOnSet, sData, charset);
	}

	JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean flag, boolean checkFieldValuesOnSet) {
		super(document, metaData, checkFieldValuesOnSet);
	}

	JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean flag, boolean checkFieldValuesOnSet, byte[] sData, String charset)
			throws IDocConversionException, IDocSyntaxException {
		super(document, metaData, checkFieldValuesOnSet, sData, charset);
	}

	@Override
	public void addChild(DefaultIDocSegment child) {
		super.addChild(child);
	}
}
