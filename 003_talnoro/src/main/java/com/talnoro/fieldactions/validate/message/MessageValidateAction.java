/*
 * Compares the direct children of an expected and a received message field by name. Both child
 * lists are first cut after the field named as the ignore-after point. Each expected child then
 * claims matching received children, marking them used, while a running index tracks whether the
 * matches move forward. Any received children left unclaimed count as extra. Each kind of problem
 * can be switched off by a setting; the settings are copied into clones, saved and restored. check
 * is the extension point that subclasses override to add their own problems.
 */
package com.talnoro.fieldactions.validate.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * Checks the fields of a received message (or element) against the expected one: that the
 * expected fields are there, that there are no others, and that they come in the expected order;
 * each check can be turned off, and the fields after a named one left unchecked.
 */
public class MessageValidateAction extends FieldAction {

	public static final String NAME = "Message Validation"; //$NON-NLS-1$

	/**
	 * The keys under which saveState writes and restoreState reads the settings; renaming one
	 * loses settings that were already saved.
	 */
	private static final String ANY_ORDER = "anyOrder"; //$NON-NLS-1$
	private static final String IGNORE_MISSING = "ignoreMissing"; //$NON-NLS-1$
	private static final String IGNORE_EXTRA = "ignoreExtra"; //$NON-NLS-1$
	private static final String IGNORE_AFTER_NAME = "ignoreAfterName"; //$NON-NLS-1$
	private static final String IGNORE_AFTER_NAMESPACE = "ignoreAfterNamespace"; //$NON-NLS-1$

	private boolean m_anyFieldOrder;
	private boolean m_ignoreNonPresentFields;
	private boolean m_ignoreExtraFields;
	private String m_ignoreAfterName;
	private String m_ignoreAfterNamespace;

	@Override
	public int getActionType() {
		return 101;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 1;
	}

	public boolean isAnyFieldOrder() {
		return m_anyFieldOrder;
	}

	public void setAnyFieldOrder(final boolean anyFieldOrder) {
		m_anyFieldOrder = anyFieldOrder;
	}

	public boolean isIgnoreNonPresentFields() {
		return m_ignoreNonPresentFields;
	}

	public void setIgnoreNonPresentFields(final boolean ignoreNonPresentFields) {
		m_ignoreNonPresentFields = ignoreNonPresentFields;
	}

	public boolean isIgnoreExtraFields() {
		return m_ignoreExtraFields;
	}

	public void setIgnoreExtraFields(final boolean ignoreExtraFields) {
		m_ignoreExtraFields = ignoreExtraFields;
	}

	/** @return the name of the field after which fields are not checked, or null */
	public String getIgnoreAfterName() {
		return m_ignoreAfterName;
	}

	public void setIgnoreAfterName(final String ignoreAfterName) {
		m_ignoreAfterName = ignoreAfterName;
	}

	public String getIgnoreAfterNamespace() {
		return m_ignoreAfterNamespace;
	}

	public void setIgnoreAfterNamespace(final String ignoreAfterNamespace) {
		m_ignoreAfterNamespace = ignoreAfterNamespace;
	}

	/** Turns every check back on and drops the field after which nothing is checked. */
	public void resetToDefaults() {
		// These are the same values restoreState uses when a key is missing.
		m_anyFieldOrder = false;
		m_ignoreNonPresentFields = false;
		m_ignoreExtraFields = false;
		m_ignoreAfterName = null;
		m_ignoreAfterNamespace = null;
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		// Both sides must be message fields; otherwise there is one FATAL result and no field
		// checks.
		if (!(sourceNode instanceof MessageFieldNode) || !(inputNode instanceof MessageFieldNode)) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, "Message validation needs message fields"); //$NON-NLS-1$
			return;
		}
		final List<String> problems = new ArrayList<>();
		// Subclasses add their problems by overriding check, so all problems still end up in one
		// result.
		check((MessageFieldNode) sourceNode, (MessageFieldNode) inputNode, problems);
		if (problems.isEmpty()) {
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} else {
			add(result, sourceNode, inputNode, ResultLevel.WARNING, String.join(", ", problems)); //$NON-NLS-1$
		}
	}

	/** Adds a text for each way the received fields differ from the expected ones. */
	protected void check(final MessageFieldNode expected, final MessageFieldNode received, final List<String> problems) {
		// Both sides are cut at the same named field, so fields after it are neither missing nor
		// extra.
		final List<MessageFieldNode> expectedChildren = upToIgnoreAfter(expected);
		final List<MessageFieldNode> receivedChildren = upToIgnoreAfter(received);
		// Marks received children that are already claimed, so two expected fields with the same
		// name match two different received ones.
		final boolean[] used = new boolean[receivedChildren.size()];
		// Index of the latest received match; ordering turns false as soon as a match falls at or
		// before it.
		int lastMatched = -1;
		boolean ordered = true;
		for (final MessageFieldNode child : expectedChildren) {
			int found = -1;
			for (int i = 0; i < receivedChildren.size(); i++) {
				// Names are compared in full, prefix included, unlike the ignore-after test, which
				// uses local names.
				if (!used[i] && Objects.equals(child.getName(), receivedChildren.get(i).getName())) {
					found = i;
					used[i] = true;
					// A non-repeating field takes the first unused match; a repeating one keeps
					// scanning and claims every unused received child with its name.
					if (!child.isRepeatingNode()) {
						break;
					}
					// For example, expected [r repeating, x] and received [r, r, x]: r claims 0
					// and 1, lastMatched becomes 1, then x at 2 stays in order.
					ordered &= i > lastMatched;
					lastMatched = i;
				}
			}
			if (found < 0) {
				// An optional field, or the ignore-missing setting, turns a missing field into no
				// problem.
				if (!m_ignoreNonPresentFields && !child.isOptional()) {
					problems.add("Field [" + child.getName() + "] is missing"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if (!child.isRepeatingNode()) {
				// For example, expected [a, b] and received [b, a]: a is found at 1, then b at 0
				// is not after 1, so the order fails.
				ordered &= found > lastMatched;
				lastMatched = found;
			}
		}
		if (!m_ignoreExtraFields) {
			// Received children still unclaimed here had no expected counterpart; for example,
			// received [a, c] against expected [a] reports c.
			for (int i = 0; i < used.length; i++) {
				if (!used[i]) {
					problems.add("Field [" + receivedChildren.get(i).getName() + "] is not expected"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		// An order break is reported once, however many fields are out of place.
		if (!m_anyFieldOrder && !ordered) {
			problems.add("Fields are not in the expected order"); //$NON-NLS-1$
		}
	}

	/** @return the children up to and with the one named as the field after which nothing is checked */
	private List<MessageFieldNode> upToIgnoreAfter(final MessageFieldNode node) {
		final List<MessageFieldNode> children = new ArrayList<>();
		for (int i = 0; i < node.getChildCount(); i++) {
			final MessageFieldNode child = node.getChild(i);
			children.add(child);
			// The named child itself is kept; "ns:last" stops at ignore-after name "last", and a
			// null or empty name keeps every child.
			if (m_ignoreAfterName != null && !m_ignoreAfterName.isEmpty() && m_ignoreAfterName.equals(localName(child.getName()))) {
				break;
			}
		}
		return children;
	}

	private static String localName(final String name) {
		// With no colon, indexOf gives -1, so the whole name is returned.
		return name == null ? null : name.substring(name.indexOf(':') + 1);
	}

	/**
	 * Final and shared with subclasses, so every result passes the same supported-level filter.
	 */
	protected final void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new MessageValidateAction());
	}

	/** Copies the settings into a clone. */
	protected MessageValidateAction copyTo(final MessageValidateAction target) {
		// Base settings come first through copyBaseTo, then this class's five fields; a subclass
		// with fields of its own must copy them too.
		copyBaseTo(target);
		target.m_anyFieldOrder = m_anyFieldOrder;
		target.m_ignoreNonPresentFields = m_ignoreNonPresentFields;
		target.m_ignoreExtraFields = m_ignoreExtraFields;
		target.m_ignoreAfterName = m_ignoreAfterName;
		target.m_ignoreAfterNamespace = m_ignoreAfterNamespace;
		return target;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		config.set(ANY_ORDER, m_anyFieldOrder);
		config.set(IGNORE_MISSING, m_ignoreNonPresentFields);
		config.set(IGNORE_EXTRA, m_ignoreExtraFields);
		// Null names are not written, so restoreState reads them back as null through its
		// defaults.
		if (m_ignoreAfterName != null) {
			config.set(IGNORE_AFTER_NAME, m_ignoreAfterName);
		}
		if (m_ignoreAfterNamespace != null) {
			config.set(IGNORE_AFTER_NAMESPACE, m_ignoreAfterNamespace);
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_anyFieldOrder = config.getBoolean(ANY_ORDER, false);
		m_ignoreNonPresentFields = config.getBoolean(IGNORE_MISSING, false);
		m_ignoreExtraFields = config.getBoolean(IGNORE_EXTRA, false);
		m_ignoreAfterName = config.getString(IGNORE_AFTER_NAME, null);
		m_ignoreAfterNamespace = config.getString(IGNORE_AFTER_NAMESPACE, null);
	}
}
