package com.talnoro.sap.idoc.schema;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocRepository;

/**
 * Interface used to transform IDocs to and from a textual format.
 * 
 * @see IDocXMLTextConverter
 */
public interface IDocTextConverter {
    public String toText(IDocDocument idoc);
    /**
     * Text that cannot become an IDoc is reported by throwing, not by returning null.
     */
    public IDocDocument toIDoc(IDocRepository repository, String text) throws IDocTextConversionException;
}
