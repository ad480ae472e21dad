/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import java.nio.charset.Charset;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.DefaultIDocSegment;

/** A segment of the JCo IDoc runtime (its class in JCo releases before 3.0.10), which may be made from a data record (SDATA). */
public class JCoIDocSegment extends DefaultIDocSegment {

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet) {
		super(document, metaData, checkFieldValuesOnSet);
	}

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet, String sData) {
		super(document, metaData, checkFieldValuesOnSet);
		try {
			setSData(sData);
		} catch (IDocConversionException | IDocSyntaxException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public JCoIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet, byte[] sData, String charset)
			throws IDocConversionException, IDocSyntaxException {
		super(document, metaData, checkFieldValuesOnSet);
		setSData(new String(sData, Charset.forName(charset == null ? "UTF-8" : charset)));
	}

	/** Adds a segment as a child at its place. */
	@Override
	public void addChild(DefaultIDocSegment child) {
		super.addChild(child);
	}

	@Override
	protected DefaultIDocSegment createChild(IDocSegmentMetaData childMetaData) {
		return new JCoIDocSegment(getDocument(), childMetaData, true);
	}
}
