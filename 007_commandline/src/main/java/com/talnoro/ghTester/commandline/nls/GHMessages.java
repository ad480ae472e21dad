/*
 * Holds localized message strings: when the class loads, NLS.initializeMessages fills each public
 * static String field from the bundle entry whose key matches the field name.
 */
package com.talnoro.ghTester.commandline.nls;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
public class GHMessages extends NLS
{
  private static final String BUNDLE_NAME = "com.talnoro.ghTester.commandline.nls.GHMessages"; //$NON-NLS-1$

  public static String Application_unrecognisedOption;
  public static String Help_Options;
  public static String Help_Optional;
  public static String Help_Flag;
  public static String Help_CommandID;
  public static String Help_Argument;

  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
  }

  private GHMessages()
  {
  }
}
