/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

/** Turns an axis value into the text of its label. */
public interface IlvValueFormat {

	String formatValue(double value);
}
