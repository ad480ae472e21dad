package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.A3MessageContentHandler;
import com.talnoro.a3.a3core.DelegatingContentHandler;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.nio.ByteBufferInputStream;
import com.talnoro.utils.XSLTTransformer;
import com.google.common.base.Function;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class is used to provide an event's message on demand.
 * <p>
 * This provider is used to give a message
 * only when asked for it. The provider holds only a buffer containing
 * the messages encoded as XML.
 */
final class DeferedMessageProvider implements Function<List<IPathSegment>, A3Message> {
	
	private final ByteBuffer buffer;

	DeferedMessageProvider(ByteBuffer buffer) {
		this.buffer = buffer;
	}
	
	@Override
	public A3Message apply(final List<IPathSegment> path) {
		// A one-element array lets the anonymous handler pass the parsed message back, because a
		// captured local must be effectively final.
		final A3Message[] a3Message = new A3Message[1];
		DelegatingContentHandler delegate = new DelegatingContentHandler();
		delegate.push(new A3MessageContentHandler(delegate) {

			// A new interner per call, so equal tokens from one parse share a single String
			// instance.
			Interner<String> intern = Interners.newStrongInterner();
			@Override
			protected void visitMessage(A3Message message) {
				
				MessagePruner.prune(message, path);
				a3Message[0] = message;
			}
			
			@Override
			protected String intern(String token) {
				if (token == null) {
					return null;
				}
				return intern.intern(token);
			}
		});

		// duplicate() gives this parse its own position and limit over the shared bytes, so the
		// provider's buffer is never consumed and every apply call parses from the start.
		try(ByteBufferInputStream is = new ByteBufferInputStream(buffer.duplicate())) {
			XSLTTransformer.newSAXParser().parse(is, delegate);
			// Reached when no message was visited during the parse; the method never returns null.
			if (a3Message[0] == null) {
				throw new AssertionError();
			}
			
			return a3Message[0];
		} catch (SAXException | IOException | ParserConfigurationException e) {
			//The buffer is read from memory, so these failures are not expected.
			//Throw an unchecked exception instead of requiring client code to deal with them.
			throw new AssertionError(e);
		}
	}
}
