package com.talnoro.schema.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.gui.RuleCacheGUIConstants;

import javax.swing.Icon;

/** An icon that the renderer of a message tree shows beside a node. */
public enum IconFeature implements RenderFeature {
	/** The node's place has an enabled data masking rule. */
	DATA_MASKING(DataMaskConstants.ICON) {
		@Override
		public boolean appliesTo(final MessageFieldNode node) {
			final Rule rule = RuleCacheRegistry.getInstance().getRuleOnPayload(node, DataMaskRuleMatchingContexts.DATA_MASKING);
			return rule != null && rule.isEnabled();
		}
	},
	/** The node of a schema's preview, or one of its descendants, has an enabled rule in the rule cache. */
	RULE_CACHE_SCHEMA(RuleCacheGUIConstants.ENABLE_ICON) {
		@Override
		public boolean appliesTo(final MessageFieldNode node) {
			return RuleCacheUtils.isSelfOrDecendentHasEnabledRules(node);
		}
	},
	/** The node of a message has an enabled rule in the rule cache. */
	RULE_CACHE_PAYLOAD(RuleCacheGUIConstants.ENABLE_ICON) {
		@Override
		public boolean appliesTo(final MessageFieldNode node) {
			return RuleCacheRegistry.getInstance().isEnabledOnPayload(node);
		}
	};

	private final Icon m_icon;

	IconFeature(final Icon icon) {
		m_icon = icon;
	}

	public Icon getIcon() {
		return m_icon;
	}

	/** @return true when the icon is shown beside the node */
	public abstract boolean appliesTo(MessageFieldNode node);
}
