package com.talnoro.ghTester.ant.vie;

import java.io.OutputStream;

/**
 * An interface to provide a streaming request body for a {@link HttpClient}.
 * 
 */
public interface StreamedBody {

    /**
     * Called by an {@code HttpClient} to get the content of this body.
     * <p>
     * The data is not required in full prior to sending, so it can be written
     * to the {@code out} stream as it becomes available.
     * 
     * @param out
     *            the stream to which the content should be written
     */
    public abstract void writeTo(OutputStream out);

    /**
     * @return the content type of this body, as an {@code accept} header might
     *         define
     */
    public abstract String getContentType();

}
