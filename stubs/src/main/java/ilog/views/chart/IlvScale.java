/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.Font;

/** The labelled scale drawn along an axis. */
public class IlvScale {
	private final IlvAxis axis;
	private IlvValueFormat labelFormat;
	private IlvDefaultStepsDefinition stepsDefinition = new IlvDefaultStepsDefinition();
	private String title;
	private Font titleFont;
	private double titleRotation;
	private int titleOffset;

	public IlvScale(IlvAxis axis) {
		this.axis = axis;
	}

	public IlvAxis getAxis() {
		return axis;
	}

	public void setLabelFormat(IlvValueFormat format) {
		labelFormat = format;
	}

	public IlvValueFormat getLabelFormat() {
		return labelFormat;
	}

	public void setStepsDefinition(IlvDefaultStepsDefinition steps) {
		stepsDefinition = steps;
	}

	public IlvDefaultStepsDefinition getStepsDefinition() {
		return stepsDefinition;
	}

	/** The label of a value: through the label format if one is set, else the steps definition. */
	public String computeLabel(double value) {
		return labelFormat != null ? labelFormat.formatValue(value) : stepsDefinition.computeLabel(value);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleFont(Font font) {
		titleFont = font;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleRotation(double degrees) {
		titleRotation = degrees;
	}

	public double getTitleRotation() {
		return titleRotation;
	}

	public void setTitleOffset(int offset) {
		titleOffset = offset;
	}

	public int getTitleOffset() {
		return titleOffset;
	}
}
