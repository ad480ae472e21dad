package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

/**
 * Reuses recorded messages with the transport templates that the A3 plug-ins contribute.
 */
public final class MessageReuseTransformerFactory {

	private MessageReuseTransformerFactory() {
	}

	/** Adds the header fields that a reply of the template's transport needs; nothing when no template has the name. */
	public static void addDefaultReplyHeaderFields(final String transportTemplateName, final MessageFieldNode header) {
		for (final ServiceReference<TransportTemplate> reference : ServiceRegistry.getServiceReferences(TransportTemplate.EXTENSION_POINT_ID)) {
			final TransportTemplate template = reference.getService();
			if (template != null && template.getName().equals(transportTemplateName)) {
				template.addDefaultReplyHeaderFields(header);
				return;
			}
		}
	}
}
