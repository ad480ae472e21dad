package com.talnoro.ghTester.plotting.styling;

import ilog.views.util.styling.IlvStylable;

/**
 * A styling rule represents an behavioural aspect of the stylable 
 * just so long as that aspect is implementable through the java stylable
 * interface.
 * The rule should reference styling commands eg. set colour, here on how to 
 * alter the underlying selector. It is up to the programmer to ensure that the 
 * style command is extended and expanded to ensure sufficient advanced runtime styling.    
 * 
 *
 */
public abstract class StylingRule <T extends IlvStylable>{
  /**
   * Stylable sub-class specific implementation of the style command.
   * @param mediator
   * @param command
   * @throws GHStylingError
   */
  public abstract void applyStylingRule(StylingMediator<T> mediator, StyleCommand command) throws GHStylingError;
}
