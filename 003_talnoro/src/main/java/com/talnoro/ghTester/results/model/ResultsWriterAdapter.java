/*
 * Wraps a required GHException in a results writer that adds one behaviour: handing the exception
 * back through getException.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.utils.throwable.GHException;

/**
 * A no-op ResultsWriter that records an exception.
 */
public final class ResultsWriterAdapter extends NullResultsWriter {

    private final GHException m_exception;

    // *****************************************************************************
    // Public methods
    // *****************************************************************************

    public ResultsWriterAdapter(GHException e) {
        // A null exception fails construction, so getException never returns null.
        if(e != null) {
            m_exception = e;
        } else {
            throw new RuntimeException("ResultsWriterAdapter recieved a null excpetion");
        }
    }

    public GHException getException() {
        return m_exception;
    }
}
