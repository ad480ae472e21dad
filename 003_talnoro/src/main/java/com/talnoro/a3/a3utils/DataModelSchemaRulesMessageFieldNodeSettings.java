package com.talnoro.a3.a3utils;

import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;

/**
 * Settings that, after the settings they wrap, give each node built the actions of the enabled
 * data model rule of its place: the rule of the messages a virtual application receives for an
 * expected node, of those it sends for a node to send. A node with rule lookup turned off keeps
 * its actions.
 */
public class DataModelSchemaRulesMessageFieldNodeSettings extends ForwardingMessageFieldNodeSettings {

	private final MessageFieldNodeSettings m_delegate;

	public DataModelSchemaRulesMessageFieldNodeSettings(final MessageFieldNodeSettings delegate) {
		m_delegate = delegate;
	}

	@Override
	protected MessageFieldNodeSettings delegate() {
		return m_delegate;
	}

	@Override
	public void applySettingsInitially(final MessageFieldNode node) {
		super.applySettingsInitially(node);
		MessageFieldNodes.doDepthFirstWalk(node, visited -> {
			if (visited.isRuleLookupEnabled()) {
				final Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(visited,
						visited.isPublisher() ? RuleMatchingContexts.STATIC_VAPP_OUT : RuleMatchingContexts.STATIC_VAPP_IN);
				if (rule != null && rule.isEnabled() && rule.getFieldActionGroup() != null) {
					visited.setFieldActionGroup(rule.getFieldActionGroup().cloneActionGroup());
				}
			}
		});
	}
}
