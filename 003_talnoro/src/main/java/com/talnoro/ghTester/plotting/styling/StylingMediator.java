package com.talnoro.ghTester.plotting.styling;

import com.talnoro.ghTester.nls.GHMessages;

import ilog.views.util.styling.IlvMutableStyleSheet;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the two style sheets of a stylable, the general one at index 0 and the specific one at
 * index 1, and runs every styling rule for each command.
 */
public abstract class StylingMediator<T extends IlvStylable> {

  /**
   * Number of sheets the mediator itself owns on the stylable; indices from here on are extra
   * sheets.
   */
  public static final int PREDEFINED_STYLES = 2;

  private final T stylable;

  private IlvMutableStyleSheet generalSheet;

  private IlvMutableStyleSheet specificSheet;

  private final StylingCustomizer stylingCustomizer;

  /** All the styling rules we must apply to our stylable instance. */
  private final List<StylingRule> stylingRules = new ArrayList<StylingRule>();  // Rules applied

  public StylingMediator(T stylable, IlvMutableStyleSheet generalSheet,
      IlvMutableStyleSheet specificSheet, StylingCustomizer stylingCustomizer) throws GHStylingError {
    this.stylable = stylable;
    this.specificSheet = specificSheet;
    this.generalSheet = generalSheet;
    this.stylingCustomizer = stylingCustomizer;

    try {
      // Both sheets are pushed as text in a fixed order; refreshStyleSheets and the setters rely
      // on general being 0 and specific being 1.
      stylable.setStyleSheets(new String[] { generalSheet.toString(), specificSheet.toString() });
    } catch(Exception e) {
      throw new GHStylingError(GHMessages.StylingMediator_exceptionThrown1, e);
    }

    // Each mediator instance gets a predefined set of styling rules from which to start.
    // More can be added later to add further behaviour to this styling session.
    stylingRules.add(new DefaultChartStylingRule());
  }

  /**
   * Rules run in the order added, after the default rule, so a later rule can overwrite what an
   * earlier one set.
   */
  public void addStylingRule(StylingRule rule) {
    stylingRules.add(rule);
  }

  public void applyStyle(StyleCommand styleCommand) throws GHStylingError {

    // The customizer brackets all rules so that axis ranges survive restyling. If a rule throws,
    // postApplyStyle is not called.
    stylingCustomizer.preApplyStyle(stylable);
    for(StylingRule theRule : stylingRules) {
      theRule.applyStylingRule(this, styleCommand);
    }
    stylingCustomizer.postApplyStyle(stylable);
  }

  public abstract IlvMutableStyleSheet createEmptyStyleSheet();

  public String getGeneralStyle(String selector, String paramName) {
    return this.generalSheet.getDeclaration(selector, paramName);
  }

  /**
   * Getter for the generalSheet.
   * @return generalSheet.
   */
  public IlvMutableStyleSheet getGeneralStyles() {
    return this.generalSheet;
  }

  public String getSpecificStyle(String selector, String paramName) {
    return this.specificSheet.getDeclaration(selector, paramName);
  }

  /**
   * Getter for the specificSheet.
   * @return specificSheet.
   */
  public IlvMutableStyleSheet getSpecificStyles() {
    return this.specificSheet;
  }

  public T getStylable() {
    return stylable;
  }

  /**
   * Replaces the stylable's whole sheet list with just these two sheets, so any other sheets on it
   * are dropped.
   */
  public void refreshStyleSheets() throws GHStylingError {
    // Although this is a reset of sorts its still a chart update so apply the customizer too.
    try {
      stylingCustomizer.preApplyStyle(stylable);
      stylable.setStyleSheets(new String[] { this.generalSheet.toString(), this.specificSheet.toString() });
      stylingCustomizer.postApplyStyle(stylable);
    } catch(IlvStylingException ise) {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new GHStylingError(ise.getMessage());
    } catch(Exception e) {
      throw new GHStylingError(e.getMessage());
    }
  }

  public void removeStylingRule(StylingRule rule) {
    stylingRules.remove(rule);
  }

  /**
   * Setter for the generalSheet.
   * After setting a reference to this style we will push out update to the underlying chart.
   * @param generalSheet The generalSheet to set.
   * @throws GHStylingError
   *    if the style sheet is not valid either in format or some linking aspect like stylable.
   */
  public void setGeneralSheet(IlvMutableStyleSheet generalSheet) throws GHStylingError {
    // Clear out the previous style sheet.
    this.generalSheet = this.createEmptyStyleSheet();
    try {
      // The given sheet's contents are copied via its text form into a fresh sheet bound to this
      // stylable; the passed-in object is not kept.
      this.generalSheet.readStyleSheet(generalSheet.toString());
      // Only index 0 is replaced; the specific sheet on the stylable is left as it is.
      this.stylable.setStyleSheets(0, this.generalSheet.toString());
    } catch(Exception e) {
      throw new GHStylingError(GHMessages.StylingMediator_exceptionThrown2, e);
    }
  }

  /**
   * Setter for the specificSheet.
   * After setting a reference to this style we will push out update to the underlying chart.
   * @param specificSheet The specificSheet to set.
   * @throws GHStylingError
   *    if the style sheet is not valid either in format or some linking aspect like stylable.
   */
  public void setSpecificSheet(IlvMutableStyleSheet specificSheet) throws GHStylingError {
    // Clear out the previous style sheet.
    this.specificSheet = this.createEmptyStyleSheet();
    try {
      this.specificSheet.readStyleSheet(specificSheet.toString());
      // Only index 1 is replaced; the general sheet on the stylable is left as it is.
      this.stylable.setStyleSheets(1, this.specificSheet.toString());
    } catch(Exception e) {
      throw new GHStylingError(GHMessages.StylingMediator_exceptionThrown3, e);
    }
  }

}
