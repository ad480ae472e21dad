package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;

/**
 * Services for loading editable resources from various application artifacts.
 *
 */
public interface EditableResourceFetcher {

    EditableResource fetch(String itemId);

    /**
     * ProjectEditableResourceFetcher resolves an item through its ID.
     */
    EditableResource fetch(IApplicationItem item);

}
