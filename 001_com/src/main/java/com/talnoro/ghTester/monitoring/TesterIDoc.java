/*
 * Rebuilds a JCo IDoc document from one control-table row and a data table of raw segment rows.
 * createIDocDocument creates the document from the type, extension and releases, copies matching
 * header fields, then installs its own root segment. It then walks the data rows, attaching each
 * segment under the segment whose number equals the row's PSGNUM, so a parent's row must come
 * before its children. It stops on the first row with another DOCNUM and leaves the table there. A
 * following call for the next control row then starts on that IDoc's first row, provided the rows
 * are grouped by DOCNUM in control order.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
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

class TesterIDoc extends JCoIDocDocument {
 private static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");

  public TesterIDoc(String pControlStructName, IDocRepository pIDocRepository,
      String pIDocType, String pIDocTypeExtension, String pSystemRelease,
      String pApplicationRelease) throws IDocMetaDataUnavailableException {
    super(pControlStructName, pIDocRepository, pIDocType, pIDocTypeExtension, pSystemRelease, pApplicationRelease);
  }

  protected TesterIDoc(IDocRepository pIDocRepository, String pIDocType, String pIDocTypeExtension, String pSystemRelease, String pApplicationRelease) throws IDocMetaDataUnavailableException {
    super(pIDocRepository, pIDocType, pIDocTypeExtension, pSystemRelease, pApplicationRelease);
  }

  static IDocDocument createIDocDocument(IDocRepository pIDocRepository, JCoTable pControlTableDocs, JCoTable pJCODataTable, String pCharset, boolean pUsePartnerProfileRel, String sysRelease, String appRelease) throws IDocMetaDataUnavailableException {
	  String docNum = pControlTableDocs.getString("DOCNUM");
	  String docType = pControlTableDocs.getString("IDOCTP");
	  String cimType = pControlTableDocs.getString("CIMTYP");
    try {
      LOG.fine(new StringBuilder().append("Instantiating IDoc Structure for idoc ").append(docNum).toString());
      TesterIDoc doc = new TesterIDoc(pIDocRepository, docType, cimType, sysRelease, appRelease);

      LOG.fine(new StringBuilder().append("Populating top-level fields for idoc ").append(docNum).toString());
      // Only header fields that the control table also has are copied, each as a string; the
      // others keep their defaults.
      for (int i = 0; i < doc.getFieldCount(); i++) {
        String name = doc.getFieldMetaData(i).getFieldName();
        if (pControlTableDocs.getMetaData().hasField(name)) {
          doc.setValue(name, pControlTableDocs.getString(name));
        }
      }
      Map<String, TesterIDocSegment> segments = new HashMap<String, TesterIDocSegment>();
      LOG.fine(new StringBuilder().append("Populating root segment for idoc ").append(docNum).toString());
      // The root is built without field checks, while each data segment below is built with them.
      TesterIDocSegment root = new TesterIDocSegment(doc, doc.getRootSegment().getSegmentMetaData(), false);
      // Swaps the superclass's root for this one, so segments added through
      // TesterIDocSegment.addChild form the tree of the returned document.
      doc.m_rootSegment = root;
      // The first row's parent number is taken to mean the root, so every row naming that same
      // parent becomes a top-level segment.
      segments.put(pJCODataTable.getString("PSGNUM"), root);
      do {
        TesterIDocSegment parent = segments.get(pJCODataTable.getString("PSGNUM"));
        String segname = pJCODataTable.getString("SEGNAM");
        if (parent == null) {
          String message = new StringBuilder().append("Failed to retrieve parent segment for segment ").append(segname).append(" in idoc {1} of type {0}. \nSkipping segment").toString();
          LOG.warning(MessageFormat.format(message, docType, docNum));
          ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
          // In a do-while, continue jumps to the loop condition, so a skipped row still advances
          // the table and is still checked against DOCNUM.
          continue;
        }
        LOG.fine(new StringBuilder().append("Got parent segment ").append(parent).toString());
        byte[] sdata = pJCODataTable.getByteArray("SDATA");
        LOG.fine(new StringBuilder().append("Getting segment metadata for segment ").append(segname).append(" in idoc ").append(docNum).toString());
        IDocSegmentMetaData childByType = parent.getSegmentMetaData().getChildByType(segname);
        LOG.fine(new StringBuilder().append("Got segment metadata ").append(childByType).toString());
        if (childByType == null) {
          String message = new StringBuilder().append("Failed to retrieve segment metadata for segment ").append(segname).append(" in idoc {1} of type {0}. \nSkipping segment").toString();
          LOG.warning(MessageFormat.format(message, docType, docNum));
          ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(docType, docNum, null, Problem.WARNING, message));
          continue;
        }

        LOG.finest(new StringBuilder().append("Segment : type=").append(childByType.getIDocType()).append(" : extn=").append(childByType.getIDocTypeExtension())
        		.append(" : sysrel=").append(childByType.getSystemRelease()).append(" : apprel=").append(childByType.getApplicationRelease()).toString());

        LOG.fine(new StringBuilder().append("Extracting raw segment data for ").append(segname).append(" in idoc ").append(docNum).toString());
        // Pad the raw segment data with spaces up to the segment's record length
        int length = childByType.getRecordMetaData().getRecordLength();
        // The buffer is the larger of the raw data and the record length. For example, 30 bytes of
        // data with a record length of 50 give 50 bytes, with bytes 30 to 49 set to spaces. Data
        // longer than the record is kept whole.
        byte[] arr = new byte[sdata.length > length ? sdata.length : length];
        System.arraycopy(sdata, 0, arr, 0, sdata.length);
        if (arr.length > sdata.length) {
          Arrays.fill(arr, sdata.length, arr.length, (byte) ' ');
        }

        LOG.fine(new StringBuilder().append("Rehydrating segment ").append(segname).append(" in idoc ").append(docNum).toString());
        TesterIDocSegment child = new TesterIDocSegment(doc, childByType, true, arr, pCharset);
        LOG.fine(new StringBuilder().append("Rehydrated segment ").append(segname).append(" in idoc ").append(docNum).toString());
        // Registered under its own SEGNUM so later rows can name it as their parent; a repeated
        // SEGNUM replaces the earlier entry.
        segments.put(pJCODataTable.getString("SEGNUM"), child);
        parent.addChild(child);
      } while (pJCODataTable.nextRow() && docNum.equals(pJCODataTable.getString("DOCNUM")));

      return doc;
    } catch (IDocMetaDataUnavailableException ex) {
      LOG.log(Level.SEVERE, new StringBuilder().append("Error creating IDoc ").append(docNum).toString(), ex);
      throw ex;
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, new StringBuilder().append("Error creating IDoc ").append(docNum).toString(), ex);
      throw new RuntimeException(ex);
    }
  }

}
