/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

/** Chooses the labelled steps of a scale; the label of a value is its plain number. */
public class IlvDefaultStepsDefinition {

	public String computeLabel(double value) {
		return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
	}
}
