package com.talnoro.a3.messagetype;

import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

/**
 * Chooses the root whose "interactionType" property names the interaction (the request of an
 * inbound message, the reply of an outbound one). A schema whose roots carry no interaction gives
 * its first root.
 */
public class InteractionBasedRootSelector implements RootSelector {

	/** The root property that holds {@link MessagingInteraction#getIdentifier()}. */
	public static final String INTERACTION_TYPE = "interactionType";

	private final MessagingInteraction m_interaction;

	public InteractionBasedRootSelector(final MessagingInteraction interaction) {
		m_interaction = interaction == null ? MessagingInteraction.NONE : interaction;
	}

	@Override
	public Root getRoot(final Schema schema) {
		if (schema == null || schema.getRoots() == null) {
			return null;
		}
		boolean tagged = false;
		for (final Root root : schema.getRoots().getChildrenRO()) {
			final String interaction = root.getProperty(INTERACTION_TYPE);
			if (interaction != null) {
				tagged = true;
				if (interaction.equals(m_interaction.getIdentifier())) {
					return root;
				}
			}
		}
		if (tagged || schema.getRoots().getChildrenRO().isEmpty()) {
			return null;
		}
		return schema.getRoots().getChildrenRO().iterator().next();
	}
}
