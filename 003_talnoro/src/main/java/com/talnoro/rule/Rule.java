package com.talnoro.rule;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the rule cache applies to every field at one place of a schema, in some contexts: the field
 * actions (validation, storing, values) and filter actions of the field, and a comment.
 */
public class Rule {

	private final Set<RuleMatchingContext> m_contexts = new LinkedHashSet<RuleMatchingContext>();
	private boolean m_enabled = true;
	private String m_comment;
	private FieldActionGroup m_fieldActionGroup;
	private FieldActionGroup m_filterActionGroup;

	/** A rule of the default context. */
	public Rule() {
		this(RuleMatchingContexts.DEFAULT.asSet());
	}

	public Rule(final Set<? extends RuleMatchingContext> contexts) {
		setContexts(contexts);
	}

	public Set<RuleMatchingContext> getContexts() {
		return Collections.unmodifiableSet(m_contexts);
	}

	public void setContexts(final Set<? extends RuleMatchingContext> contexts) {
		m_contexts.clear();
		m_contexts.addAll(contexts);
	}

	public boolean appliesTo(final RuleMatchingContext context) {
		return m_contexts.contains(context);
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(final String comment) {
		m_comment = comment;
	}

	/** @return the field actions, or null when the rule gives none */
	public FieldActionGroup getFieldActionGroup() {
		return m_fieldActionGroup;
	}

	public void setFieldActionGroup(final FieldActionGroup group) {
		m_fieldActionGroup = group;
	}

	public void setFieldActionGroup(final Collection<? extends FieldAction> actions) {
		m_fieldActionGroup = new FieldActionGroup(actions);
	}

	/** @return the filter actions, or null when the rule gives none */
	public FieldActionGroup getFilterActionGroup() {
		return m_filterActionGroup;
	}

	public void setFilterActionGroup(final FieldActionGroup group) {
		m_filterActionGroup = group;
	}

	public void setFilterActionGroup(final Collection<? extends FieldAction> actions) {
		m_filterActionGroup = new FieldActionGroup(actions);
	}

	@Override
	public String toString() {
		return m_contexts + (m_comment == null ? "" : " " + m_comment);
	}
}
