/*
 * Carries one styling request: a command type, the selector it targets, and the attribute to value
 * pairs that the styling rules write into a style sheet.
 */
package com.talnoro.ghTester.plotting.styling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StyleCommand {

  public static enum CommandType {
    GENERAL_CHART,
    DATASET_SPECIFIC
  }

  private final CommandType commandType;

  private String selector;

  private final Map<String, String> commands;

  public StyleCommand(CommandType commandType, String selector) {
    this.commandType = commandType;
    this.selector = selector;
    this.commands = new HashMap<String, String>();
  }

  /**
   * Adding the same attribute again replaces its earlier value. An empty value marks the attribute
   * for removal by DefaultChartStylingRule.
   */
  public void addCommand(String attribute, String value) {
    commands.put(attribute, value);
  }


  public Iterator<String> getCommandIterator() {
    return commands.keySet().iterator();
  }

  public Map<String, String> getCommands() {
    return commands;
  }

  public CommandType getCommandType() {
    return commandType;
  }

  public String getSelector() {
    return selector;
  }

  public void setSelector(String selector) {
    this.selector = selector;
  }

}
