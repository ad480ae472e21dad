package com.talnoro.ghTester.resources.perfprofile;

/**
 * Checked exception declared by APMExtractor.get alongside IOException and HttpClientException; it
 * carries only a message.
 */
public class ProcessingException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new processing exception with the specified detail
     * message.
     *
     * @param errorText the detail message, saved for later retrieval by the {@link #getMessage()} method.
     */
    public ProcessingException(String errorText)
    {
        super(errorText);
    }
}
