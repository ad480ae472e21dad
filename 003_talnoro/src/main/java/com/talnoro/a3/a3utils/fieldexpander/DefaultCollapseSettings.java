/*
 * Settings that keep the same answers for a whole collapse. FieldExpanderUtils.collapseField reads
 * isProcessNestedExpansions to collapse the children first, and
 * AbstractFieldExpander.collapseField reads canCollapse and isSetValue before writing the content
 * back.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;

/**
 * Collapse settings given by four flags; each child is collapsed with the same settings, and
 * every node can be collapsed.
 */
public class DefaultCollapseSettings implements CollapseSettings {

	private final boolean m_getValue;
	private final boolean m_processNodes;
	private final boolean m_processNestedExpansions;
	private final boolean m_setValue;

	public DefaultCollapseSettings(final boolean getValue, final boolean processNodes, final boolean processNestedExpansions,
			final boolean setValue) {
		m_getValue = getValue;
		m_processNodes = processNodes;
		m_processNestedExpansions = processNestedExpansions;
		m_setValue = setValue;
	}

	@Override
	public boolean isGetValue() {
		return m_getValue;
	}

	@Override
	public boolean isProcessNodes() {
		return m_processNodes;
	}

	@Override
	public boolean isProcessNestedExpansions() {
		return m_processNestedExpansions;
	}

	/**
	 * When false, AbstractFieldExpander keeps the collapsed content only as the node's expression,
	 * not as its value.
	 */
	@Override
	public boolean isSetValue() {
		return m_setValue;
	}

	/**
	 * Returning this hands the same flags to every descendant, so they hold at each depth that
	 * collapseNested reaches.
	 */
	@Override
	public CollapseSettings createForChild(final MessageFieldNode node) {
		return this;
	}

	/**
	 * Never refuses, so AbstractFieldExpander.collapseField goes on to collapse any expander's
	 * node.
	 */
	@Override
	public boolean canCollapse(final IFieldExpander expander, final MessageFieldNode node) {
		return true;
	}
}
