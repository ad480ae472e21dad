/*
 * Links a message action to a message resource instead of copying its content. For the requested
 * part, it installs a new active proxy holding the resource's ID as the header proxy, the body
 * proxy or both. Targets that are not MessageActionDefinition instances are left unchanged. Each
 * proxy is created against the action's project.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxyImpl;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.throwable.GHException;

public class LinkedMessageImporter extends AbstractMessageImporter {

	@Override
	protected void handleImport(AbstractMessageResource message, ImportTarget target, ImportPart part) throws GHException {
		if (target.getResource() instanceof MessageActionDefinition) {
			MessageActionDefinition messageAction = (MessageActionDefinition) target.getResource();
			MessageDefinition props = target.getMessageDefinition();
			switch (part) {
			case BODY:
				props.setBodyProxy(createProxy(message, messageAction));
				break;
			case HEADER:
				props.setHeaderProxy(createProxy(message, messageAction));
				break;
			case HEADER_AND_BODY:
				props.setHeaderProxy(createProxy(message, messageAction));
				// Header and body each get their own proxy instance, so changing one later does
				// not affect the other.
				props.setBodyProxy(createProxy(message, messageAction));
				break;
			}
		}
	}

	private MessageDefinitionProxy createProxy(AbstractMessageResource message, MessageActionDefinition messageAction) {
		MessageDefinitionProxy proxy = new MessageDefinitionProxyImpl(messageAction.getProject());
		setMessageProxy(message, proxy);
		return proxy;
	}

	/**
	 * The proxy takes the linked resource's ID and is switched on, so its isActive check in
	 * ImporterUtils.getChangedPart passes.
	 */
	private void setMessageProxy(AbstractMessageResource messageToLink, MessageDefinitionProxy proxy) {
		proxy.setProxyId(messageToLink.getID());
		proxy.setActive(true);
	}
}
