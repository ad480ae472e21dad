/*
 * Stand-in for ILOG JViews (commercial charting and diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.util.styling;

public class IlvStylingException extends Exception {

	public IlvStylingException(String message) {
		super(message);
	}
}
