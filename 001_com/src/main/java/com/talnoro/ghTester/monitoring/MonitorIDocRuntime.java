/*
 * Reads one IDoc by document number from the SAP system behind a transport and turns the result
 * into an IDoc document list, through the JCo IDoc runtime this class extends.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocRuntime;
import com.sap.conn.idoc.jco.RawTable;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;

public class MonitorIDocRuntime extends JCoIDocRuntime {

	public String getVersion() {
		return null;
	}

	public IDocDocumentList getIDoc(String docNum, SAPRFCTransport transport) {
		try {
			JCoDestination destination = JCoDestinationManager.getDestination(transport.getConnectionID());
			// IDOC_READ_COMPLETELY runs with DOCUMENT_NUMBER set, and its IDOC_CONTROL and
			// INT_EDIDD tables are then passed to createIDocDocumentList as control and data rows.
			JCoFunction idocReadComplete = destination.getRepository().getFunction("IDOC_READ_COMPLETELY");
			idocReadComplete.getImportParameterList().setValue("DOCUMENT_NUMBER", docNum);
			idocReadComplete.execute(destination);

			return createIDocDocumentList(
					JCoIDoc.getIDocRepository(destination),
					(RawTable) idocReadComplete.getTableParameterList().getTable("IDOC_CONTROL"),
					(RawTable) idocReadComplete.getTableParameterList().getTable("INT_EDIDD"),
					null,
					false);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from lookup, call or conversion is printed and rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
