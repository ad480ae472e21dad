/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import java.util.HashMap;
import java.util.Map;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocDocumentList;
import com.sap.conn.jco.About;

/** Makes IDocs from the control (EDIDC) and data (EDIDD) records an SAP system returns. */
public class JCoIDocRuntime {

	public String getVersion() {
		return About.getVersion();
	}

	/**
	 * Makes the IDocs of control rows, each from its data rows (SEGNAM, SEGNUM, PSGNUM, SDATA, by
	 * DOCNUM). charset names SDATA's encoding (UTF-8 when null); the last flag is not used here.
	 */
	protected IDocDocumentList createIDocDocumentList(IDocRepository repository, RawTable control, RawTable data, String charset,
			boolean usePartnerProfileRelease) throws Exception {
		IDocDocumentList list = null;
		if (control.getNumRows() == 0) {
			throw new IDocMetaDataUnavailableException("No control records");
		}
		control.firstRow();
		do {
			String docNum = control.getString("DOCNUM");
			IDocDocument doc = new JCoIDocDocument(repository, control.getString("IDOCTP"), control.getString("CIMTYP"), "", "");
			for (int i = 0; i < control.getFieldCount(); i++) {
				String name = control.getMetaData().getName(i);
				try {
					doc.setValue(name, control.getString(i));
				} catch (Exception notAControlField) {
					// fields of EDIDC that EDI_DC40 does not have are left out
				}
			}
			doc.setValue("IDOCTYP", control.getString("IDOCTP"));
			Map<String, IDocSegment> segments = new HashMap<>();
			segments.put("000000", doc.getRootSegment());
			if (data.getNumRows() > 0) {
				data.firstRow();
				do {
					if (!docNum.equals(data.getString("DOCNUM"))) {
						continue;
					}
					IDocSegment parent = segments.getOrDefault(data.getString("PSGNUM"), doc.getRootSegment());
					IDocSegmentMetaData md = parent.getSegmentMetaData().getChildByType(data.getString("SEGNAM"));
					if (md == null) {
						throw new IDocMetaDataUnavailableException("Segment " + data.getString("SEGNAM") + " is not defined under " + parent.getType());
					}
					JCoIDocSegment child = new JCoIDocSegment(doc, md, false, data.getByteArray("SDATA"), charset);
					((JCoIDocSegment) parent).addChild(child);
					segments.put(data.getString("SEGNUM"), child);
				} while (data.nextRow());
			}
			if (list == null) {
				list = new DefaultIDocDocumentList(repository, doc.getIDocType(), doc.getIDocTypeExtension(), "", "");
			}
			list.add(doc);
		} while (control.nextRow());
		return list;
	}

}
