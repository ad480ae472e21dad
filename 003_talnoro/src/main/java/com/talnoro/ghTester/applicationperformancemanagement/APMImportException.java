/*
 * Checked exception for import failures; its message lives only in its own field, since super()
 * receives no message.
 */
package com.talnoro.ghTester.applicationperformancemanagement;

public class APMImportException extends Exception
{
    private final String errorMessage;

    private static final long serialVersionUID = 1L;

    public APMImportException( String errorMessage )
    {
        super();

        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
