/*
 * Plugs the behaviour transport into the A3 plugin system through two extensions, a transport
 * template and a GUI factory. getInstance maps each extension ID to a new instance of the matching
 * class on every call.
 */
package com.talnoro.ghTester.behaviour.transport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;

public class BehaviourTransportPlugin extends A3Plugin {

	private static final String A3GUI_FACTORY = "behaviour.a3guiFactory";
	private static final String TRANSPORT_TEMPLATE = "behaviour.transportTemplate";

	private final String DESCRIPTION = GHMessages.BehaviourTransportPlugin_supportForAccessing;

	/**
	 * Each entry pairs an extension point with the ID that getInstance later receives.
	 */
	private final A3Extension[] m_extensions = { new A3Extension(TransportTemplate.EXTENSION_POINT_ID, TRANSPORT_TEMPLATE), new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, A3GUI_FACTORY) };

	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}

	public Object getInstance(final String extensionID) {

		if (extensionID.equals(TRANSPORT_TEMPLATE)) {
			return new BehaviourTransportTemplate();
		} else if (extensionID.equals(A3GUI_FACTORY)) {
			return new BehaviourTransportGUIFactory();
		}
		// Any ID other than the two declared above gets null.
		return null;
	}

	public String getDescription() {
		return DESCRIPTION;
	}
}
