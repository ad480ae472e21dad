/*
 * Rebuilds one IDoc document from SAP control and data tables. createIDocDocument creates an empty
 * document for the control row's type and extension and copies every control field the document
 * also defines. It then walks the data rows in order, builds each segment from its raw SDATA
 * bytes, and attaches it under the segment whose number equals the row's parent number. A map from
 * segment number to built segment links rows to parents, so a parent row must come before its
 * children. Rows whose parent or segment type cannot be resolved are reported as warnings and
 * skipped.
 */
package com.talnoro.sap.idoc.creation.jco302;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.sap.idoc.creation.IDocCreationProblem;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.jco.JCoIDocDocument;
import com.sap.conn.jco.JCoTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TesterIDoc extends JCoIDocDocument {
    static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");
    
    public TesterIDoc(String controlStructName, IDocRepository repository, String iDocType, String iDocTypeExtension, String requestedSystemRelease,
            String requestedApplicationRelease) throws IDocMetaDataUnavailableException {
        super(controlStructName, repository, iDocType, iDocTypeExtension, requestedSystemRelease, requestedApplicationRelease);
    }

    public TesterIDoc(IDocRepository repository, String iDocType, String iDocTypeExtension, String requestedSystemRelease,
            String requestedApplicationRelease) throws IDocMetaDataUnavailableException {
        super(repository, iDocType, iDocTypeExtension, requestedSystemRelease, requestedApplicationRelease);
    }
    
    /**
     * Precondition: dataTable is positioned on the first data row of the IDoc whose DOCNUM is in
     * the control row; when rows remain, it returns positioned on the first row of a different
     * DOCNUM. Metadata errors are rethrown; any other failure is wrapped in a RuntimeException.
     */
    public static IDocDocument createIDocDocument(IDocRepository iDocRepository, 
            JCoTable controlStructure, 
            JCoTable dataTable, 
            String sdataCharset, 
            boolean errorIfSystemReleaseDoesNotMatch,
            String systemReleaseFallback,
            String applicationReleaseFallback) throws IDocMetaDataUnavailableException {
        
        String docType = controlStructure.getString("IDOCTP");
        String extnType = controlStructure.getString("CIMTYP");
        
        String docNum = controlStructure.getString("DOCNUM");
        
        try {
            LOG.fine("Instantiating IDoc Structure for idoc " + docNum);
            @SuppressWarnings("deprecation")
            TesterIDoc iDocDocument = new TesterIDoc(iDocRepository, docType, extnType, systemReleaseFallback, applicationReleaseFallback);
            
            LOG.fine("Populating top-level fields for idoc " + docNum);
            // Fields are matched by name only; control fields the document does not define are
            // ignored, and values are copied as strings.
            for(int j = 0; j < iDocDocument.getFieldCount(); ++j) {
                String fieldName = iDocDocument.getFieldMetaData(j).getFieldName();
                if(controlStructure.getMetaData().hasField(fieldName)) {
                    iDocDocument.setValue(fieldName, controlStructure.getString(fieldName));
                }
            }
            
            Map<String, TesterIDocSegment> idocsMap = new HashMap<String, TesterIDocSegment>();
            
            LOG.fine("Populating root segment for idoc " + docNum);
            // Replaces the root built by the constructor with a TesterIDocSegment so it can sit in
            // the map and accept addChild; field checks are off for it.
            TesterIDocSegment root = new TesterIDocSegment(iDocDocument, iDocDocument.getRootSegment().getSegmentMetaData(), false);
            iDocDocument.m_rootSegment = root; // Set root segment manually.
            // The first row's parent number becomes the root's key, so every row with that same
            // parent number attaches to the root. Example: if the first row has PSGNUM 000000, any
            // later row with PSGNUM 000000 also lands under the root.
            idocsMap.put(dataTable.getString("PSGNUM"), root);
            do {
                TesterIDocSegment parentSegment = idocsMap.get(dataTable.getString("PSGNUM"));
                String segmentName = dataTable.getString("SEGNAM");
                
                // Because this is a do-while, continue still runs the loop condition, so skipping
                // a row moves on to the next one.
                if (parentSegment == null) {
                    String message = "Failed to retrieve parent segment for segment " + segmentName + " in idoc {1} of type {0}. " + "\nSkipping segment";
                    LOG.warning(MessageFormat.format(message, docType, docNum));
                    ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
                    continue;
                }
                
                LOG.fine("Got parent segment " + parentSegment);
                
                byte[] sdataByteArray = dataTable.getByteArray("SDATA");
                
                LOG.fine("Getting segment metadata for segment " + segmentName + " in idoc " + docNum);
                // The segment type is resolved only among the children the parent's metadata
                // allows, so a segment under the wrong parent yields null here.
                IDocSegmentMetaData segMeta = parentSegment.getSegmentMetaData().getChildByType(segmentName);
                LOG.fine("Got segment metadata " + segMeta);

                if (segMeta == null) {
                    String message = "Failed to retrieve segment metadata for segment " + segmentName + " in idoc {1} of type {0}. " + "\nSkipping segment";
                    LOG.warning(MessageFormat.format(message, docType, docNum));
                    ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
                    continue;
                }
                LOG.finest(new StringBuilder().append("Segment : ").append("type=").append(segMeta.getIDocType()).append(" : ").append("extn=").append(segMeta.getIDocTypeExtension()).append(" : ").append("sysrel=").append(segMeta.getSystemRelease()).append(" : ").append("apprel=").append(segMeta.getApplicationRelease()).toString());
                
                LOG.fine("Extracting raw segment data for " + segmentName + " in idoc " + docNum);
                // pad the segment data with spaces up to the record length

                int len = segMeta.getRecordMetaData().getRecordLength();
                // Example: a record length of 1000 with 950 SDATA bytes gives a 1000-byte array
                // whose last 50 bytes become spaces; 1200 SDATA bytes stay 1200 long with no
                // padding.
                byte[] extendedArray = new byte[sdataByteArray.length > len ? sdataByteArray.length : len];
                System.arraycopy(sdataByteArray, 0, extendedArray, 0, sdataByteArray.length);
                // copy the segment data and the whitespaces in
                if (extendedArray.length > sdataByteArray.length) {
                    Arrays.fill(extendedArray, sdataByteArray.length, extendedArray.length, (byte) ' ');
                }
                
                LOG.fine("Rehydrating segment " + segmentName + " in idoc " + docNum);
                // Field checks are on, and the bytes are read in the given SDATA charset.
                TesterIDocSegment docSeg = new TesterIDocSegment(iDocDocument, segMeta, true, extendedArray, sdataCharset);
                LOG.fine("Rehydrated segment " + segmentName + " in idoc " + docNum);

                // Registered under its own segment number so later rows that name it as PSGNUM
                // attach to it; a repeated SEGNUM replaces the earlier entry.
                idocsMap.put(dataTable.getString("SEGNUM"), docSeg);
                parentSegment.addChild(docSeg);
            } while(dataTable.nextRow() && docNum.equals(dataTable.getString("DOCNUM")));
            
            return iDocDocument;
        } catch (IDocMetaDataUnavailableException e) {
            LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error creating IDoc " + docNum, e);
            throw new RuntimeException(e);
        }
    }
}
