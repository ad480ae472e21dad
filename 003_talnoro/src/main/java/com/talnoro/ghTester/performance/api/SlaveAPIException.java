package com.talnoro.ghTester.performance.api;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * An exception class for use by classes implementing a SlaveAPI interface.
 */
public class SlaveAPIException extends Exception {

    /**
     * Creates a new instance of SlaveAPIException
     * @param reason The reason for the exception
     * @param code The code for the exception
     */
    public SlaveAPIException(int code, String reason) {
        super(reason);
        X_initialise(code, reason);
    }

    /**
     * Creates a new instance of SlaveAPIException
     * @param reason The reason for the exception
     * @param code The code for the exception
     * @param throwable A throwable instance which caused this exception
     */
    public SlaveAPIException(int code, String reason, Throwable throwable) {
        super(reason, throwable);
        X_initialise(code, reason);
    }

    /**
     * Creates a new instance of SlaveAPIException
     * @param code The code for the exception
     */
    public SlaveAPIException(int code) {
        // The message and the reason are the empty string rather than null, so getMessage and
        // getReason do not return null for an exception built this way.
        super("");
        X_initialise(code, "");
    }

    /**
     * Gets the reason for the exception
     * @return String
     */
    public String getReason()
    {
        return m_reason;
    }

    /**
     * Gets the code for the exception
     * @return int
     */
    public int getCode()
    {
        return m_code;
    }

    // Completes initialisation
    private void X_initialise(int code, String reason)
    {
        m_reason = reason;
        m_code = code;
    }

    /**
     * Returns as a string the contents of the exception
     */
    @Override
    public String toString()
    {
        // Combines the code, the reason and Throwable.toString, which is the class name followed
        // by the message. The reason and the message always hold the same text.
        return MessageFormat.format(GHMessages.SlaveAPIException_codeReason,
                        new Object[] { Integer.valueOf(m_code), m_reason, super.toString()});
    }

    // The reason for the exception
    private String m_reason;

    // The code for the exception
    private int m_code;
}
