/*
 * Saves and restores the header and body links of a message definition as config entries.
 * saveState writes an active flag and an id for each proxy, and the newHeaderProxy and
 * newBodyProxy methods rebuild a proxy from those same keys. Because both paths use the same key
 * constants, a saved state can be read back into new proxies.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxyImpl;

import org.apache.commons.lang.StringUtils;

public class MessageDefintionProxys {
	private static final String IS_HEADER_LINK_ACTIVE = "isHeaderLinked";
	private static final String HEADER_LINK_ID        = "headerLinkId";
	private static final String IS_BODY_LINK_ACTIVE   = "isBodyLinked";
	private static final String BODY_LINK_ID          = "bodyLinkId";
	
	public static void saveState(final Config config, final MessageDefinition props) {
		final MessageDefinitionProxy headerProxy = props.getHeaderProxy();
		// A proxy without an id writes nothing, so its keys keep whatever the config already held.
		if (headerProxy.getProxyId() != null) {
			config.set(IS_HEADER_LINK_ACTIVE, headerProxy.isActive());
			config.set(HEADER_LINK_ID, headerProxy.getProxyId());
		}
		
		final MessageDefinitionProxy bodyProxy = props.getBodyProxy();
		if (bodyProxy.getProxyId() != null) {
			config.set(IS_BODY_LINK_ACTIVE, bodyProxy.isActive());
			config.set(BODY_LINK_ID, bodyProxy.getProxyId());
		}
	}

	public static MessageDefinitionProxy newBodyProxy(final Config config, final Project project) {
		return newProxy(config, project, BODY_LINK_ID, IS_BODY_LINK_ACTIVE);
	}

	public static MessageDefinitionProxy newHeaderProxy(final Config config, final Project project) {
		return newProxy(config, project, HEADER_LINK_ID, IS_HEADER_LINK_ACTIVE);
	}

	/**
	 * Shared by both factories, which differ only in the pair of keys they pass in.
	 */
	private static MessageDefinitionProxy newProxy(final Config config, final Project project, final String refKey, final String activeKey) {
		MessageDefinitionProxy proxy = null;
		
		final String ref = config.getString(refKey);
		// A missing, empty or whitespace-only id yields null rather than an unlinked proxy, so
		// callers must handle null.
		if (StringUtils.isNotBlank(ref)) {
			proxy = new MessageDefinitionProxyImpl(project);

			// The passed fallback of false applies when no active flag was saved alongside the id.
			proxy.setActive(config.getBoolean(activeKey, false));
			proxy.setProxyId(ref);
		}
		
		return proxy;
	}
}
