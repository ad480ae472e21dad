package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Contains constants relating to the {@link IApplicationModel} interface.
 *
 */
public interface ApplicationModelConstants {

    /**
     * Fixed literal, unlike DELETE_MSG which comes from GHMessages, so this value stays the same
     * in every locale and can be compared as a key.
     */
    String TESTABLE = "testable";
    
    /**
     * A string indicating that the search operation on the application model is 
     * complete. 
     */
    String SEARCH_COMPLETE = "search_complete";
    
    /**
     * The message that should be presented when the user tries to delete an application model item
     * that the current user does not have permission to delete.
     */
    String DELETE_MSG = GHMessages.ApplicationModelConstants_currentUserDoesNotHavePermission;
    
    /**
     * Test container type.
     */
    String TEST_CONTAINER = "testContainer";
}
