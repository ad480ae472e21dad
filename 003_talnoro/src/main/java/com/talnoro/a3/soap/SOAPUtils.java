package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;

/**
 * Finds the parts of SOAP messages (1.1 and 1.2) in message trees.
 */
public final class SOAPUtils {

	static final String SOAP11_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SOAP12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

	private SOAPUtils() {
	}

	/** @return the SOAP envelope that the body holds as its first node, or null */
	public static MessageFieldNode getSoapEnvelope(final MessageFieldNode body) {
		if (body == null || body.getChildCount() == 0) {
			return null;
		}
		final MessageFieldNode first = body.getChild(0);
		return soapNamespaceOf(first, "Envelope") != null ? first : null;
	}

	/** @return the Body of the SOAP envelope, or null */
	public static MessageFieldNode getSoapBody(final MessageFieldNode envelope) {
		final String namespace = soapNamespaceOf(envelope, "Envelope");
		if (namespace == null) {
			return null;
		}
		final NameProvider names = new ContextAwareNameProvider();
		for (int i = 0; i < envelope.getChildCount(); i++) {
			final MessageFieldNode child = envelope.getChild(i);
			if (("{" + namespace + "}Body").equals(names.getName(child))) {
				return child;
			}
		}
		return null;
	}

	/** @return the SOAP namespace of the node when it is the SOAP element of that local name, or null */
	private static String soapNamespaceOf(final MessageFieldNode node, final String localName) {
		if (node == null) {
			return null;
		}
		final String name = new ContextAwareNameProvider().getName(node);
		for (final String namespace : new String[] { SOAP11_NAMESPACE, SOAP12_NAMESPACE }) {
			if (("{" + namespace + "}" + localName).equals(name)) {
				return namespace;
			}
		}
		return null;
	}
}
