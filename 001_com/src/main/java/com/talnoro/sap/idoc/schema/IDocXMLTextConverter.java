/*
 * Converts IDocs to and from XML, using the JCo IDoc XML processor that it gets from the factory
 * on each call. toText renders a document. toIDoc parses text against a repository and accepts
 * exactly one IDoc; a parse failure or a wrong document count is reported as
 * IDocTextConversionException.
 */
package com.talnoro.sap.idoc.schema;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDoc;

/**
 * Used to transform an IDoc to and from an XML representation.
 * 
 */
public class IDocXMLTextConverter implements IDocTextConverter {

    @Override
    public String toText(IDocDocument idoc) {
        IDocXMLProcessor processor = JCoIDoc.getIDocFactory().getIDocXMLProcessor();
        return processor.render(idoc, 7);
    }

    @Override
    public IDocDocument toIDoc(IDocRepository repository, String text) throws IDocTextConversionException {
        try {
            IDocXMLProcessor processor = JCoIDoc.getIDocFactory().getIDocXMLProcessor();
            IDocDocumentList list = processor.parse(repository, text);
            // Both zero documents and several are rejected; text holding two IDocs fails with the
            // message "found: 2".
            if(list.size() != 1) {
                throw new IDocTextConversionException("Expected to find a single IDoc, but found: "+list.size());
            } else {
                return list.get(0);
            }
        }
        catch (IDocParseException e) {
            // The parse exception is kept as the cause.
            throw new IDocTextConversionException("Failed to parse IDoc from text", e);
        }
    }
}
