package com.talnoro.ghTester.plotting.styling;

import ilog.views.util.styling.IlvMutableStyleSheet;
import ilog.views.util.styling.IlvStylable;

import java.util.Iterator;

/**
 * Mediator for chart stylables; sheets beyond the general and specific ones are folded into the
 * specific sheet on refresh.
 */
public class ChartStylingMediator extends StylingMediator<IlvStylable> {

  public static IlvMutableStyleSheet createEmptyStyleSheet(IlvStylable chart) {
    return new IlvMutableStyleSheet(chart);
  }

  public ChartStylingMediator(IlvStylable stylable, IlvMutableStyleSheet generalSheet,
      IlvMutableStyleSheet specificSheet, StylingCustomizer stylingCustomiser) throws GHStylingError {
    super(stylable, generalSheet, specificSheet, stylingCustomiser);
  }

  @Override
  public IlvMutableStyleSheet createEmptyStyleSheet() {
    IlvStylable stylable = getStylable();
    return new IlvMutableStyleSheet(stylable);
  }

  /**
   * Sheets are merged in index order, so a later sheet's value for the same selector and property
   * overwrites an earlier one.
   */
  private void mergeOutcastStyles() {
    // Any style sheets on the stylable beyond the predefined ones are merged
    // into the specific set.

    String[] styleSheets = this.getStylable().getStyleSheets();

    if(styleSheets.length <= PREDEFINED_STYLES) {
      return; //nothing more to merge
    }

    // Get the non-scheduled style sheets and merge in.
    for(int i=PREDEFINED_STYLES; i<styleSheets.length; i++) {
      // lets create an empty style sheet with reference to the stylable
      IlvMutableStyleSheet sourceSheet = createEmptyStyleSheet();
      // Each extra sheet is read into a fresh sheet bound to this stylable before its declarations
      // are copied.
      sourceSheet.readStyleSheet(styleSheets[i]);

      IlvMutableStyleSheet destSheet = this.getSpecificStyles();

      Iterator<String> slIt = sourceSheet.getRuleSelectors();
      while (slIt.hasNext()) {
        String selector = slIt.next();
        Iterator<String> pIt = sourceSheet.getDeclaredProperties(selector);
        while (pIt.hasNext()) {
          String property = pIt.next();
          String value = sourceSheet.getDeclaration(selector, property);
          destSheet.setDeclaration(selector, property, value);
        }
      }
    }
  }

  /**
   * @see com.talnoro.ghTester.plotting.styling.StylingMediator#refreshStyleSheets()
   */
  @Override
  public void refreshStyleSheets() throws GHStylingError {
    // Merging must come first: the refresh resets the stylable to just the general and specific
    // sheets, and the extra sheets would be lost otherwise.
    this.mergeOutcastStyles();
    super.refreshStyleSheets();
  }
}
