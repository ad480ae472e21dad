package com.talnoro.a3.soap.wsdl.gui;

/**
 * The bindings that a WSDL root may be given besides those of the WSDL's ports: with either, the
 * message keeps all the parts of the operation's message.
 */
public final class WSDLRootSelection {

	/** The parts are chosen by hand, not by a binding of the WSDL. */
	public static final String CUSTOM = "[custom]";

	/** The bindings of the WSDL are ignored. */
	public static final String IGNORE = "[ignore]";

	private WSDLRootSelection() {
	}
}
