package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.lang.Visitor;

/**
 * Failure callback for SelectionValidator. failed() runs when the predicate returns false or
 * throws. cancel() runs on every new validate and on dispose.
 */
public interface ValidationFailed {

    /**
     * Invoked if validation fails
     */
    void failed(SelectionValidator validator);
    
    /**
     * Add listener for validation failures.
     * @param postFail
     */
    void addFailListener(Visitor<String> postFail);
    
    /**
     * Cancel any task that is trying to display the result.
     */
    void cancel();
    
}
