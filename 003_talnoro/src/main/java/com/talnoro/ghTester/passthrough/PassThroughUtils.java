/*
 * Resolves the transport behind a pass-through definition from its nearest acceptor ancestor. The
 * transport ID is taken from a subscribe or switch acceptor and is then used either to build
 * default properties for that transport's template type or to look up the transport's name. Lookup
 * failures give null instead of an exception.
 */
package com.talnoro.ghTester.passthrough;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.passthrough.PassThroughProperties;

/**
 * Helpers for PassThrough
 */
class PassThroughUtils {
	

	public static PassThroughProperties createProperties(final PassThroughActionDefinition def) {
		// With no acceptor ancestor, or one that yields no transport ID, the result is null.
		final TestNode acceptorNode = StubDefinition.findAcceptorAncestor(def);
		
		if (acceptorNode != null){
			final String transportId = getTransportIdFromAcceptor(acceptorNode);
			if (transportId != null) {
				try {				
					// Any failure to resolve the template type is swallowed and yields null, so
					// getProperties will try again later.
					final PassThroughProperties properties = PassThroughProperties.getPropertiesFor(
							TransportUtils.getTransportTemplateTypeForTransport(def.getProject(), transportId));
					// Ties the new properties to the acceptor's transport ID and marks that
					// component as a transport.
					properties.setComponentId( transportId );
					properties.setComponentType(PassThroughProperties.ComponentType.TRANSPORT);
					return properties;
				}
				catch (Exception e) { /* Unidentifiable transport */}
			}
		}
		return null;
	}

	public static String getTransportName(final PassThroughActionDefinition ad) {
		String transportId = null;
		try {
			// Exceptions while finding the acceptor leave the ID null, giving a null name.
			transportId = getTransportIdFromAcceptor(StubDefinition.findAcceptorAncestor(ad));
		} catch (final Exception e) {
			//can't find acceptor parent, so null
		}
		
		TransportTemplate template = null;
		
		if (transportId != null) {
			try {
				template = TransportUtils.getTransportTemplateUsingID(ad.getProject(), transportId);
			} catch (final Exception e){
				//can't find template
			}
		}
		
		// Null when there is no ID or the template lookup failed.
		if (template == null) {
			return null;
		}
		
		return template.getName();
	}

	/**
	 * Only subscribe and switch acceptors yield an ID; any other resource, or a null node, gives
	 * null.
	 */
	public static String getTransportIdFromAcceptor(final TestNode acceptorNode) {
		if( acceptorNode != null ) {
			TestNodeResource resource = acceptorNode.getResource();
			if( resource instanceof SubscribeActionDefinition ) {
				MessageDefinition messageDefinition = ((SubscribeActionDefinition)resource).getDefinitionProperties();
				
				return messageDefinition.getTransportID();
			}
			else if(resource instanceof SwitchActionDefinition) {
				return ((SwitchActionDefinition)resource).getTransportID();
			}
		}
		
		return null;
	}
}
