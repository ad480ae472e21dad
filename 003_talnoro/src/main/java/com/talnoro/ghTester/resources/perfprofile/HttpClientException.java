/*
 * Checked exception that carries a numeric status code, both in its public status field and in its
 * message.
 */
package com.talnoro.ghTester.resources.perfprofile;

public class HttpClientException extends Exception
{
    private static final long serialVersionUID = 1L;

    public final int status;

    @Override
    public Throwable getCause() {
        return super.getCause();
    }

    public HttpClientException(final int status) {
        super("Failed with error code: " + status);
        this.status = status;
    }
}
