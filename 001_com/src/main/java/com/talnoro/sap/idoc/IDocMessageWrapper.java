package com.talnoro.sap.idoc;

import com.talnoro.a3.a3core.A3Message;

/**
 * It transfers either a successfully parsed IDoc message, in the form of an A3Message, or an error.
 */
public class IDocMessageWrapper {

    /**
     * Exactly one of message and exception is set, depending on which constructor was used.
     */
    public final A3Message message;
    public final Throwable exception;

    /** Creates an instance for a success case. */
    public IDocMessageWrapper(A3Message message) {
        this.message = message;
        this.exception = null;
    }

    /** Creates an instance for an error case. */
    public IDocMessageWrapper(Throwable exception) {
        this.exception = exception;
        this.message = null;
    }

}
