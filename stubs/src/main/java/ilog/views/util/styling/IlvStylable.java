/*
 * Stand-in for ILOG JViews (commercial charting and diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.util.styling;

/** An object styled by a list of CSS style sheets (each given as CSS text or a URL). */
public interface IlvStylable {

	void setStyleSheets(String[] sheets) throws IlvStylingException;

	void setStyleSheets(int index, String sheet) throws IlvStylingException;

	String[] getStyleSheets();
}
