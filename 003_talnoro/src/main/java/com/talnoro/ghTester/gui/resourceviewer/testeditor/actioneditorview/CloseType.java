package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

/**
 * Enumeration listing the types of causes for closing the view.
 *
 */
public enum CloseType {

    /** The user has clicked the ok button (or similar). */
    OK,
    /** The window is being closed. */
    WINDOW_CLOSE,
    /** The user has clicked a cancel button (or similar). */
    CANCEL

}
