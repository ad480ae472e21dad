/*
 * Holds one expression and a flag saying whether tags in it count. getDependencies passes the
 * expression to TagUtils to collect tag names only while that flag is on. copyTo copies the base
 * settings, then both fields, into another action. saveState and restoreState keep both values in
 * a Config under two keys, after the base class's own state.
 */
package com.talnoro.fieldactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;

import java.util.Collection;

/** An action driven by one expression, which may refer to tags. */
public abstract class TagExpressionAction extends FieldAction {

	private static final String EXPRESSION = "expression"; //$NON-NLS-1$
	private static final String USE_TAGS = "useTags"; //$NON-NLS-1$

	private String m_expression;
	/**
	 * Starts true, the same default restoreState uses when the key is absent.
	 */
	private boolean m_useTags = true;

	public String getExpression() {
		return m_expression;
	}

	public void setExpression(final String expression) {
		m_expression = expression;
	}

	/** Whether tag references in the expression are replaced before use. */
	public boolean isUseTags() {
		return m_useTags;
	}

	public void setUseTags(final boolean useTags) {
		m_useTags = useTags;
	}

	@Override
	public String getDescription() {
		return getActionName() + ": " + (m_expression == null ? "" : m_expression); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void getDependencies(final Collection<? super String> dependentTags) {
		// With useTags off, dependentTags is left untouched, so the expression adds no
		// dependencies.
		if (m_useTags) {
			TagUtils.extractTagNames(m_expression, dependentTags);
		}
	}

	/** Copies the expression settings into target. */
	protected TagExpressionAction copyTo(final TagExpressionAction target) {
		copyBaseTo(target);
		target.m_expression = m_expression;
		target.m_useTags = m_useTags;
		return target;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		// A null expression writes no key, and restoreState reads a missing key back as null.
		if (m_expression != null) {
			config.set(EXPRESSION, m_expression);
		}
		config.set(USE_TAGS, m_useTags);
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_expression = config.getString(EXPRESSION, null);
		// An absent key gives true, matching the field's initial value.
		m_useTags = config.getBoolean(USE_TAGS, true);
	}
}
