/*
 * Turns off 3D styling on the main chart while an axis is added or removed, and turns it back on
 * afterwards. beforeAxisModified caches the main chart in parentInfo and records in was3D whether
 * 3D was on. afterAxisModified depends on that state, so the calls must come in pairs with before
 * first. After the change, the chart of a secondary axis also has its header cleared. Styling
 * errors are rethrown as AxisModifiedException.
 */
package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.exceptions.ChartNotFoundException;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.styling.FamilyStylingRule;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;

import java.text.MessageFormat;

public class DefaultAxisModifiedHandler implements AxisModifiedHandler {
	
	/**
	 * Set by beforeAxisModified; while it is null, afterAxisModified returns at once.
	 */
	private StyledChart parentInfo;
	private boolean was3D = false;

	public synchronized void afterAxisModified(ChartManager chartManager, int virtualAxis, boolean wasRemoved) throws AxisModifiedException {
		if (this.parentInfo == null) {
			return;
		}

		if (this.was3D) {
			try {
				modifyThreeDStyle(true);
			} catch (GHStylingError e) {
				throw new AxisModifiedException(MessageFormat.format(GHMessages.DefaultAxisModifiedHandler_errGettingStyle1, e.getMessage()));
			}
		}

		// Index 0 is the main chart, as the lookup in beforeAxisModified shows, so only the charts
		// of higher-numbered axes get their header cleared.
		if (virtualAxis > 0) {
			
			StyledChart current = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), virtualAxis);
			if (current != null) {
				
				// Explicitly clear the header of the axis' chart
				StyleCommand clearHeaderCommand = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart");
				clearHeaderCommand.addCommand("header", " ");		 //$NON-NLS-1$ //$NON-NLS-2$		
				try {
					current.getStylingMediator().applyStyle(clearHeaderCommand);
				} catch (GHStylingError e) {
					throw new AxisModifiedException(MessageFormat.format(GHMessages.DefaultAxisModifiedHandler_errSettingStyle, e.getMessage()));
				}
			}
		}
	}

	public synchronized void beforeAxisModified(ChartManager chartManager, int virutalAxis, boolean wasRemoved) throws AxisModifiedException {

		try {
			this.parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		} catch (ChartNotFoundException e) {
			return;
		}

		if (this.parentInfo == null) {
			return;
		}

		// Only the exact string "true" counts as 3D. Null or any other value sets was3D to false,
		// so afterAxisModified will not turn 3D back on.
		String isThreeD = parentInfo.getStylingMediator().getGeneralStyle("chart", "3D");  //$NON-NLS-1$//$NON-NLS-2$ 
		if (isThreeD != null && isThreeD.equals("true")) { //$NON-NLS-1$
			was3D = true;
			try {
				modifyThreeDStyle(false);
			} catch (GHStylingError e) {
				throw new AxisModifiedException(MessageFormat.format(GHMessages.DefaultAxisModifiedHandler_errGettingStyle2, e.getMessage()));
			}
		} else {
			was3D = false;
		}
	}

	/**
	 * Registers a family styling rule for the main chart only while the 3D command is applied,
	 * then removes it again.
	 */
	private void modifyThreeDStyle(boolean enabled) throws GHStylingError {
		ChartStylingMediator stylingMediator = parentInfo.getStylingMediator();
		FamilyStylingRule familyStylingRule = new FamilyStylingRule("Family Rule", parentInfo); //$NON-NLS-1$
		stylingMediator.addStylingRule(familyStylingRule);
		StyleCommand threeDCommand = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart"); //$NON-NLS-1$
		threeDCommand.addCommand("3D", enabled ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stylingMediator.applyStyle(threeDCommand);
		stylingMediator.removeStylingRule(familyStylingRule);
	}

}
