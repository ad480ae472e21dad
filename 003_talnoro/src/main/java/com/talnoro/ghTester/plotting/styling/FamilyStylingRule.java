/*
 * Spreads a style command from a parent chart to each of its child charts. It writes into each
 * child mediator's general or specific sheet according to the command type, then applies the
 * command to the parent's own mediator as the default rule does.
 */
package com.talnoro.ghTester.plotting.styling;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.StyledChart;

import ilog.views.util.styling.IlvMutableStyleSheet;

public class FamilyStylingRule extends DefaultChartStylingRule {

  private final StyledChart chartInfo;

  public FamilyStylingRule(String ruleName, StyledChart chartInfo) {
    this.chartInfo = chartInfo;
  }

  @Override
  public void applyStylingRule(StylingMediator mediator, StyleCommand command)
      throws GHStylingError {
    // Children are styled before the parent. An unknown command type throws on the first child
    // before anything is written. With no children, the parent rule throws instead.
    for (StyledChart child : chartInfo.getChildren()) {
      StylingMediator cMediator = child.getStylingMediator();
      if(command.getCommandType().equals(StyleCommand.CommandType.GENERAL_CHART)) {
        IlvMutableStyleSheet generalSheet = cMediator.getGeneralStyles();
        applyStyle(generalSheet, command);
      } else if(command.getCommandType().equals(StyleCommand.CommandType.DATASET_SPECIFIC)) {
        IlvMutableStyleSheet specificSheet = cMediator.getSpecificStyles();
        applyStyle(specificSheet, command);
      } else {
        // Not sure what type this is
        throw new GHStylingError(GHMessages.FamilyStylingRule_specfiedStyleCommand);
      }
    }
    super.applyStylingRule(mediator, command);
  }

}
