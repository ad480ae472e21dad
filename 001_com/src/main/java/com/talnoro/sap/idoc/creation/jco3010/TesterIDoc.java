/*
 * Builds a populated JCo IDoc document from a control record table and a data table whose cursor
 * sits on the IDoc's first segment row. createIDocDocument copies matching control fields and
 * replaces the root with one made by the shared segSupport. It then walks the data rows, attaching
 * each segment to the parent that a map keyed by SEGNUM holds for the row's PSGNUM. Rows are
 * consumed until the table ends or DOCNUM changes, so when another IDoc follows, the cursor is
 * left on its first row.
 */
package com.talnoro.sap.idoc.creation.jco3010;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.sap.idoc.creation.IDocCreationProblem;
import com.talnoro.sap.idoc.creation.jco3010.segment3010.IDocSegmentSupport3010;
import com.talnoro.sap.idoc.creation.jco3010.segment3014.IDocSegmentSupport3014;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.jco.rt.JCoIDocDocument;
import com.sap.conn.jco.JCoTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JCoIDocDocument populated from the control record and data JCoTables.
 */
public class TesterIDoc extends JCoIDocDocument {
	
	static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");

	/**
	 * Chosen once per class load: the 3014 support when its constructors are present, otherwise
	 * the 3010 one. Every document built here shares it.
	 */
	private static final IDocSegmentSupport segSupport = (IDocSegmentSupport3014.has3014constructors() ? new IDocSegmentSupport3014() : new IDocSegmentSupport3010());
	
	public TesterIDoc(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(controlStructName, repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}
	public TesterIDoc(IDocRepository repository, String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease) throws IDocMetaDataUnavailableException {
		super(repository, iDocType, iDocTypeExtension, systemRelease, applicationRelease);
	}

	/**
	 * Precondition: the current row of data is the first segment row of this IDoc, because the
	 * do-while loop reads it before advancing. charsetName is used to decode each row's SDATA.
	 */
	public static IDocDocument createIDocDocument(final IDocRepository iDocRepositoryMetaData,
			final JCoTable controlRecord, final JCoTable data, 
			final String charsetName, final boolean useSegmentDocumentation, 
			final String sapSystemRelease, final String sapApplicationRelease) throws IDocMetaDataUnavailableException {
		String docNum = controlRecord.getString("DOCNUM");
		String docType = controlRecord.getString("IDOCTP");
		String extnType = controlRecord.getString("CIMTYP");
		
		try {
			LOG.fine("Instantiating IDoc Structure for idoc " + docNum);
			TesterIDoc iDoc = new TesterIDoc(iDocRepositoryMetaData, docType, extnType, sapSystemRelease, sapApplicationRelease);

			LOG.fine("Populating top-level fields for idoc " + docNum);

			// Only header fields whose names also exist in the control table's metadata are
			// copied; other fields are left untouched.
			for (int i = 0; i < iDoc.getFieldCount(); i++) {
				String fieldName = iDoc.getFieldMetaData(i).getFieldName();
				if (controlRecord.getMetaData().hasField(fieldName)) {
					iDoc.setValue(fieldName, controlRecord.getString(fieldName));
				}
			}
			
			/* For each row of the data table until the document number changes:
					- find the parent segment of the row's segment
					- look up the segment metadata by segment type under the parent
					- rehydrate the segment from the row data and add it to its parent
					- store it by segment number so its child segments can find it */
			final Map<String, IDocSegment> allSegments = new HashMap<String, IDocSegment>();
			
			LOG.fine("Populating root segment for idoc " + docNum);
			
			// The new root is registered under the first row's PSGNUM, so the first row, and any
			// later row with the same parent number, attaches to the root.
			IDocSegment root = segSupport.create(iDoc, iDoc.getRootSegment().getSegmentMetaData(), false);
			// m_rootSegment is assigned directly so that the segments added below hang off this
			// root rather than the one the constructor made.
			iDoc.m_rootSegment = root;
			allSegments.put(data.getString("PSGNUM"), root);
			
	        do {	            
	        	// A null parent means that no row processed so far registered that SEGNUM.
	        	IDocSegment parent = allSegments.get(data.getString("PSGNUM")); 
	        	
	        	String segmentName = data.getString("SEGNAM");
				// The row is skipped and reported at level WARNING. Its own children are skipped too,
				// because it is never registered.
				if (parent == null) {
					String message = "Failed to retrieve parent segment for segment " + segmentName + " in idoc {0} of type {1}. \nSkipping segment";
    				LOG.warning(MessageFormat.format(message, docNum, docType));
    				
    				ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
				} else {
					LOG.fine("Got parent segment " + parent);
					
					byte[] sdata = data.getByteArray("SDATA");
					
					LOG.fine("Getting segment metadata for segment " + segmentName + " in idoc " + docNum);
					
					// Metadata is found by type among the parent's children only, so a segment
					// name that is valid elsewhere in the tree yields null here.
					IDocSegmentMetaData segmentMetadata = parent.getSegmentMetaData().getChildByType(segmentName);
					
					LOG.fine("Got segment metadata " + segmentMetadata);
					
					if (segmentMetadata == null) {
						String message = "Failed to retrieve segment metadata for segment " + segmentName + " in idoc {0} of type {1}. \nSkipping segment";
	    				LOG.warning(MessageFormat.format(message, docNum, docType));
	    				
	    				ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
					} else {
						LOG.finest("Segment : type=" + segmentMetadata.getIDocType() + " : extn=" +
									segmentMetadata.getIDocTypeExtension() + " : sysrel=" + segmentMetadata.getSystemRelease() +
									" : apprel=" + segmentMetadata.getApplicationRelease());
						
						LOG.fine("Extracting raw segment data for " + segmentName + " in idoc " + docNum);

						// pad the segment data with spaces up to the record length
						int recordLength = segmentMetadata.getRecordMetaData().getRecordLength();
						// For example, a record length of 1000 and 250 bytes of SDATA give a
						// 1000-byte buffer whose bytes 250 to 999 are spaces. Data longer than the
						// record length keeps its full length and is not cut.
						byte[] paddedSdata = new byte[ (sdata.length > recordLength) ? sdata.length : recordLength];
			        	System.arraycopy(sdata, 0, paddedSdata, 0, sdata.length);
			        	if (paddedSdata.length > sdata.length) {
			            	Arrays.fill(paddedSdata, sdata.length, paddedSdata.length, (byte) ' ');
			        	}

						LOG.fine("Rehydrating segment " + segmentName + " in idoc " + docNum);
						
						// Child segments are created activated, unlike the root. Decoding can
						// throw conversion or syntax exceptions, which the generic catch wraps.
						IDocSegment child = segSupport.create(iDoc, segmentMetadata, true, paddedSdata, charsetName);
						
						LOG.fine("Rehydrated segment " + segmentName + " in idoc " + docNum);

						// The segment is registered before the next row is read, so later rows
						// that name this SEGNUM as their PSGNUM find it. A repeated SEGNUM
						// replaces the earlier entry.
						allSegments.put(data.getString("SEGNUM"), child);
			            segSupport.addChild(parent, child);
					}
				}
	        } while (data.nextRow() && docNum.equals(data.getString("DOCNUM")));

	        return iDoc;
		} catch (IDocMetaDataUnavailableException e) {
			LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
			throw e;
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
			throw new RuntimeException(e);
		}
	}
}
