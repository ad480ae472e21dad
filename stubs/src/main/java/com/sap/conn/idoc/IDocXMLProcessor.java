/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** Renders IDocs as IDoc-XML and parses IDoc-XML back into IDocs. */
public interface IDocXMLProcessor {
	int RENDER_DEFAULT = 0;
	int RENDER_WITH_TABS_AND_CRLF = 1;
	int RENDER_EMPTY_TAGS = 2;

	String render(IDocDocument document);

	String render(IDocDocument document, int options);

	String render(IDocDocumentList list, int options);

	IDocDocumentList parse(IDocRepository repository, String xml) throws IDocParseException;
}
