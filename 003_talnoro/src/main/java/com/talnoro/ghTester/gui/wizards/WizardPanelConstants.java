package com.talnoro.ghTester.gui.wizards;

/**
 * Code that compares against these values depends on the literal strings, so editing a literal
 * changes what it matches, while renaming a field alone leaves the value as it was.
 */
public class WizardPanelConstants
{
    public static final String PATH = "PATH";
    public static final String DEFAULT_PATH = "DEFAULT_PATH";
    public static final String ADVANCED_PATH = "ADVANCED_PATH";
    public static final String DIRECTORY = "DIRECTORY";
    public static final String ORIGINAL_DIRECTORY = "ORIGINAL_DIRECTORY";
    public static final String ORIGINAL_PROJECT_FILE = "ORIGINAL_PROJECT_FILE";
    public static final String ICON_URL = "ICON_URL";
    public static final String EMAIL_PRODUCT = "EMAIL_PRODUCT";
    public static final String GH_TESTER_TITLE = "GH_TESTER_TITLE";
    public static final String COPYRIGHT_YEAR = "COPYRIGHT_YEAR";
    public static final String VERSION_NUMBER = "VERSION_NUMBER";
    public static final String FILE_LIST = "FILE_LIST";
    public static final String JVM_PROPS = "JVM_PROPS";
    public static final String TP_PROPS = "TP_PROPS";
    public static final String INCLUDE_CONSOLE_OUTPUT = "INCLUDE_CONSOLE_OUTPUT";
    public static final String CONSOLE_OUTPUT = "CONSOLE_OUTPUT";
    public static final String TRANSPORT_NAME = "TRANSPORT_NAME";
    public static final String TRANSPORT_TYPE = "TRANSPORT_TYPE";
    public static final String TRANSPORT_DIRECTORY = "TRANSPORT_DIRECTORY";
    public static final String TRANSPORT_SEMANTIC = "TRANSPORT_SEMANTIC";
    public static final String FULL_TRANSPORT_NAME = "FULL_TRANSPORT_NAME";
}
