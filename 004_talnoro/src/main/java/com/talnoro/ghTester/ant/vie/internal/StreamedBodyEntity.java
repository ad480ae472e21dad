/*
 * Adapts a StreamedBody to the Apache HttpCore 5 HttpEntity interface so it can be sent as an HTTP
 * request body. The body's bytes only travel through writeTo, which logs the call at FINE and
 * hands the output stream to the wrapped body. The entity reports an unknown length (-1) and
 * chunked transfer, so no Content-Length header is derived from it. getContent throws, so the body
 * cannot be read back as an InputStream. The content type comes from the delegate, while encoding
 * and trailers are null and close does nothing.
 */
package com.talnoro.ghTester.ant.vie.internal;

import com.talnoro.ghTester.ant.vie.StreamedBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.function.Supplier;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;

public class StreamedBodyEntity implements HttpEntity {
    /**
     * Shared by all instances; messages go out only when FINE logging is enabled for this class
     * name.
     */
    private static Logger logger = Logger.getLogger(StreamedBodyEntity.class.getName());

    private final StreamedBody delegate;

    public StreamedBodyEntity(StreamedBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The identity hash, in hex, tells apart different entity objects in the log, for example
        // when the same body is written more than once.
        logger.log(Level.FINE, "StreamedBodyEntity.writeTo() called on object " + Integer.toHexString(System.identityHashCode(this)));
        delegate.writeTo(outputStream);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        // The entity can be written repeatedly because it simply writes the
        // data produced by the wrapped StreamedBody
        return true;
    }

    @Override
    public boolean isChunked() {
        // The length is not known in advance, so no Content-Length is sent
        return true;
    }

    @Override
    public String getContentType() {
        // Passed straight through, so whatever the delegate returns, including null, becomes the
        // request's content type.
        return delegate.getContentType();
    }

    @Override
    public long getContentLength() {
        // Unknown length
        return -1;
    }

    @Override
    public String getContentEncoding() {
        // Null reports that no content encoding applies to the written bytes.
        return null;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // Content is only available through writeTo(OutputStream)
        throw new IllegalStateException();
    }

    /**
     * Only logs the call and leaves the delegate untouched.
     */
    public void consumeContent() throws IOException {
        // Nothing to consume
        logger.log(Level.FINE, "StreamedBodyEntity.consumeContent() called, but there is nothing to consume. Object: " + Integer.toHexString(System.identityHashCode(this)));
    }

    @Override
    public Set<String> getTrailerNames() {
        // No trailers
        return null;
    }

    @Override
    public Supplier<List<? extends Header>> getTrailers() {
        // No trailers
        return null;
    }

    /**
     * Holds no resources of its own and does not close or otherwise touch the delegate.
     */
    @Override
    public void close() throws IOException {

    }
}
