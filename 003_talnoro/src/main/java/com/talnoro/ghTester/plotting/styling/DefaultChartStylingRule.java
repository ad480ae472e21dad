/*
 * Writes a style command's attribute and value pairs into one of the mediator's two style sheets.
 * The command type picks the sheet: the general sheet or the data set specific sheet.
 */
package com.talnoro.ghTester.plotting.styling;

import com.talnoro.ghTester.nls.GHMessages;

import ilog.views.util.styling.IlvMutableStyleSheet;

import java.util.Iterator;

/**
 * A default styling rule that can be applied generally
 * across all JViews chart implementations.
 *
 */
public class DefaultChartStylingRule extends StylingRule {

  protected void applyStyle(IlvMutableStyleSheet styles, StyleCommand command)
      {
    Iterator<String> attributes = command.getCommandIterator();
    while (attributes.hasNext()) {
      String attribute = attributes.next();
      String value = command.getCommands().get(attribute);
      // An empty value removes the attribute's declaration from the selector instead of setting
      // it, so adding a command with an empty value clears that property. Values must not be null.
      if(!value.equals("")) {
        styles.setDeclaration(command.getSelector(), attribute, value);
      } else {
        styles.removeDeclaration(command.getSelector(), attribute);
      }
    }
  }

  @Override
  public void applyStylingRule(StylingMediator mediator, StyleCommand command)
  throws GHStylingError {
    // Any other command type throws before anything is written.
    IlvMutableStyleSheet styleSheet = null;
    if(command.getCommandType().equals(StyleCommand.CommandType.GENERAL_CHART)) {
      styleSheet = mediator.getGeneralStyles();
    } else if(command.getCommandType().equals(StyleCommand.CommandType.DATASET_SPECIFIC)) {
      styleSheet = mediator.getSpecificStyles();
    } else {
      // Not sure what type this is
      throw new GHStylingError(GHMessages.DefaultChartStylingRule_specifiedStyleCommand);
    }
    applyStyle(styleSheet, command);
  }

}
