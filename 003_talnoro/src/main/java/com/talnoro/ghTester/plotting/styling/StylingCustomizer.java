package com.talnoro.ghTester.plotting.styling;

import ilog.views.chart.IlvStyle;
import ilog.views.util.styling.IlvStylable;

/** 
 * There can only be one Mediator and be multiple StylingRules but only one Customizer.
 * The rules dictate which fiefdom it is governing while the customizer handles exceptional
 * behaviours.
 * 
 *
 */
public interface StylingCustomizer {
  /**
   * Obtain any specifics that are required for a given maching style.
   * 
   * @param chart
   */
  IlvStyle getImplementationSpecificStyle(IlvStylable chart, Object style) throws GHStylingError;

  /**
   * Collect the required style settings and remeber them.
   * This is called just before styling begins and allows any specifics
   * to be preserved/record for reapplication later. 
   * 
   * @param chart     the chart to be styled
   */
  void preApplyStyle(IlvStylable chart) throws GHStylingError;
  
  /**
   * Called after styling to reapply anything recorded in preApplyStyle.
   * 
   * @param chart     the chart to be styled
   */
  void postApplyStyle(IlvStylable chart) throws GHStylingError;
}
