/*
 * Rebuilds a JCo IDoc document from one IDoc's control row and its run of data rows.
 * createIDocDocument creates the empty document, copies matching control fields onto it and swaps
 * in a TesterIDocSegment root. It then walks the data rows, attaching each segment to the parent
 * found by its PSGNUM. The data table cursor is shared with the caller: it must start on the
 * IDoc's first data row and is left past the last row read.
 */
package com.talnoro.sap.idoc.creation.jco308;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.sap.idoc.creation.IDocCreationProblem;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.jco.rt.JCoIDocDocument;
import com.sap.conn.jco.JCoTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TesterIDoc extends JCoIDocDocument {

	static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");

	public TesterIDoc(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	public TesterIDoc(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	
	public static IDocDocument createIDocDocument(IDocRepository repository, JCoTable tabControl, JCoTable tabData, String binaryDataCharset, boolean usePartnerProfileRelease, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {

		
		// The control table is read at its current row, so the caller must position it on this
		// IDoc.
		String docNum = tabControl.getString("DOCNUM");
		String docType = tabControl.getString("IDOCTP");
		String extnType = tabControl.getString("CIMTYP");
		
		try {
			
			LOG.fine("Instantiating IDoc Structure for idoc " + docNum);
			TesterIDoc iDoc = new TesterIDoc(repository, docType, extnType, systemRelease, applicationRelease);
			LOG.fine("Populating top-level fields for idoc " + docNum);
			for (int i = 0; i < iDoc.getFieldCount(); ++i) {
				
				String fieldName = iDoc.getFieldMetaData(i).getFieldName();
				// Only fields present in both the document metadata and the control table are
				// copied, as strings; other fields keep their defaults.
				if (tabControl.getMetaData().hasField(fieldName)) {
					iDoc.setValue(fieldName, tabControl.getString(fieldName));
				}
				
			}

			// Note : PSGNUM = parent segment no, SEGNUM = segment no
			Map<String, TesterIDocSegment> segments = new HashMap<>();
			LOG.fine("Populating root segment for idoc " + docNum);
			
			
			TesterIDocSegment root = new TesterIDocSegment(iDoc, iDoc.getRootSegment().getSegmentMetaData(), false);

			// replace the root segment with our own segment type so children can be added to it
			iDoc.m_rootSegment = root;
			
			// The root is keyed by the first data row's PSGNUM. For example, if that row has
			// PSGNUM P, it and every later row with PSGNUM P attach under the root.
			segments.put(tabData.getString("PSGNUM"), root);

			do {

				TesterIDocSegment parent = segments.get(tabData.getString("PSGNUM"));
				String segmentName = tabData.getString("SEGNAM");
				if (parent == null) {
					String message = "Failed to retrieve parent segment for segment " + segmentName + " in idoc {1} of type {0}. \nSkipping segment";
					LOG.warning(MessageFormat.format(message, docType, docNum));
					ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
					// In a do-while, continue still evaluates the loop condition, so the cursor
					// advances and this row is dropped; its children then find no parent and are
					// skipped too.
					continue;
				}
				
				LOG.fine("Got parent segment " + parent);

				byte sdata[] = tabData.getByteArray("SDATA");
				 
				LOG.fine("Getting segment metadata for segment " + segmentName + " in idoc " + docNum);
				// Metadata is looked up as a child type of the parent's segment, so a segment name
				// not allowed under that parent yields null.
				IDocSegmentMetaData segmentMetadata = parent.getSegmentMetaData().getChildByType(segmentName);
				
				LOG.fine("Got segment metadata " + segmentMetadata);
				if (segmentMetadata == null) {
					String message = "Failed to retrieve segment metadata for segment " + segmentName + " in idoc {1} of type {0}. \nSkipping segment";
					LOG.warning(MessageFormat.format(message, docType, docNum));
					ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
					continue;
				}

				LOG.finest("Segment : type=" + segmentMetadata.getIDocType() + " : extn=" + segmentMetadata.getIDocTypeExtension() + 
				" : sysrel=" + segmentMetadata.getSystemRelease() + " : apprel=" + segmentMetadata.getApplicationRelease());
				
				LOG.fine("Extracting raw segment data for " + segmentName + " in idoc " + docNum);
				int recordLength = segmentMetadata.getRecordMetaData().getRecordLength();
				
				// pad the segment data with spaces up to the record length
				byte[] paddedSdata = new byte[sdata.length > recordLength ? sdata.length : recordLength];

				System.arraycopy(sdata, 0, paddedSdata, 0, sdata.length);
				if (paddedSdata.length > sdata.length) {
					Arrays.fill(paddedSdata, sdata.length, paddedSdata.length, (byte) ' ');
				}
				
				LOG.fine("Rehydrating segment " + segmentName + " in idoc " + docNum);			
				TesterIDocSegment child = new TesterIDocSegment(iDoc, segmentMetadata, true, paddedSdata, binaryDataCharset);
				LOG.fine("Rehydrated segment " + segmentName + " in idoc " + docNum);
				
				// The segment is registered by SEGNUM so that later rows naming it as PSGNUM find
				// it; a repeated SEGNUM replaces the earlier entry.
				segments.put(tabData.getString("SEGNUM"), child);

				// add child to parent
				parent.addChild(child);
			}
			while ((tabData.nextRow()) && (docNum.equals(tabData.getString("DOCNUM"))));

			return iDoc;

		} catch (IDocMetaDataUnavailableException e) {
			LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
			// Metadata failures keep their checked type for the caller; every other exception is
			// wrapped unchecked.
			throw e;
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
			throw new RuntimeException(e);
		}
	}

}
