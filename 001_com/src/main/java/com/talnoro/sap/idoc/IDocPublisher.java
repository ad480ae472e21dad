/*
 * Sends an A3Message back to SAP as one IDoc or as an IDoc list over a JCo destination, taking the
 * IDoc structure from a repository obtained through a separate metadata destination. publish picks
 * the path by the message name, matching the Package suffix that IDocMarshaller adds to list
 * messages, and both paths hand the body to IDocDocumentFactory with the one shared
 * MessageFieldAccessor.
 */
package com.talnoro.sap.idoc;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.sap.IDocDocumentFactory;
import com.talnoro.a3.sap.MessageFieldAccessor;
import com.talnoro.type.NativeTypes;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.util.ArrayList;
import java.util.Collection;

public class IDocPublisher {

	private static MessageFieldAccessor s_messageFieldAccessor = new MessageFieldAccessor();
	
	
	public static void publish(String connectionId, String metadataID, A3Message payload) 
	throws JCoException, IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException, IDocMetaDataUnavailableException {
		// Both IDs are looked up by name in JCo's destination manager; the second is used only to
		// obtain the IDoc repository.
		JCoDestination destination = JCoDestinationManager.getDestination(connectionId);
		JCoDestination metaDestination = JCoDestinationManager.getDestination(metadataID);
		
		IDocRepository repo = JCoIDoc.getIDocRepository(metaDestination);
		// A new transaction ID is created on the sending destination for each call and used for
		// the single send that follows.
		String tid = destination.createTID();

		if (payload.getName().endsWith("Package")) {
		    IDocDocumentList idocs = X_createIDocDocuments(repo, payload);
		    JCoIDoc.send(idocs, '0', destination, tid);
		} else {
		    IDocDocument idoc = X_createIDocDocument(repo, payload);
		    JCoIDoc.send(idoc, '0', destination, tid);
		}
	}

	/**
	 * Wraps the whole body in one field named after the message, so the factory receives one root
	 * field carrying that name.
	 */
	private static MessageField X_createIDocTree(A3Message payload) {
		return new MessageField(payload.getName(), payload.getBody(), NativeTypes.MESSAGE.getType());
	}

    private static IDocDocument X_createIDocDocument(IDocRepository repo, A3Message payload)
    throws IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException,
    IDocSyntaxException, IDocMetaDataUnavailableException {

        IDocDocumentFactory<MessageField> fact = new IDocDocumentFactory<MessageField>();
        return fact.create(s_messageFieldAccessor, X_createIDocTree(payload), JCoIDoc.getIDocFactory(), repo);
    }

    private static IDocDocumentList X_createIDocDocuments(IDocRepository repo, A3Message payload)
    throws IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException,
    IDocSyntaxException, IDocMetaDataUnavailableException {

        // Each top-level body field becomes one IDoc in the list, in body order.
        Collection<MessageField> payloads = new ArrayList<MessageField>();
        for (MessageField msg : payload.getBody()) {
            payloads.add(msg);
        }

        IDocDocumentFactory<MessageField> fact = new IDocDocumentFactory<MessageField>();
        return fact.createList(s_messageFieldAccessor, payloads, JCoIDoc.getIDocFactory(), repo);
    }
}
