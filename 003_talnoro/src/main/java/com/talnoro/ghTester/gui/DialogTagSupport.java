package com.talnoro.ghTester.gui;

import com.talnoro.tags.TagDataStore;

import java.awt.Component;

/**
 * Implemented by dialogs that can offer tag selection and expose their available tags.
 */
public interface DialogTagSupport {

    /**
     * Displays a tag selection dialog to the user.
     */
    boolean showTagDialog(Component parent);
    
    /**
     * Returns the tag data store available for this dialog.
     */
    TagDataStore getAvailableTagDataStore();
}
